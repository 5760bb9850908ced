package retrofit2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test host's Retrofit: it picks its platform from java.vm.name, which is Dalvik only on a device,
 * so under Robolectric it would call Callbacks on OkHttp's threads. This gives it the Android platform
 * the app runs on, whose Callbacks come on the main thread.
 */
@Implements(value = Platform.class, isInAndroidSdk = false)
public class ShadowPlatform {

    @Implementation
    protected static Platform findPlatform() {
        return new Platform.Android();
    }
}
