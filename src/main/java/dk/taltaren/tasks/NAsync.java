package dk.taltaren.tasks;

import android.os.AsyncTask;

/**
 * A task that takes string parameters and ends with an HTTP status code.
 */
public abstract class NAsync extends AsyncTask<String, Void, Integer>
{
}
