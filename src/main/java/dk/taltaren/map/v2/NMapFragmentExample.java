/*
 * Shows shops as markers on a Google map and groups them into cluster bitmaps through NClusterV2,
 * reloading them when the camera comes to rest. setUpMap configures the map and the cluster, then
 * either loads pins at once or, after a 250 ms delay, first animates to the user's location. A
 * successful LoadSomeObjectsFromApiTask calls resetMap, which copies listOfObjectsToDisplay and
 * feeds the copy to the cluster on a worker thread before redrawing on the UI thread. A touch
 * cancels the load in flight through the volatile isLoadingNewPinsCanceled flag.
 * clusterGeneration, bumped under clusterLock, turns an older worker's additions and redraw into
 * no-ops once a newer build starts or the search is cleared.
 */
package dk.taltaren.map.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.taltaren.base.NBaseMapFragment;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.interfaces.NCallbackListener;
import dk.taltaren.map.NMyLocation;
import dk.taltaren.map.v2.controller.NMarkerDrawerV2;
import dk.taltaren.map.v2.model.NMarkerV2;
import dk.taltaren.tasks.NAsync;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NUtils;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.taltaren.widgets.framelayout.NTouchableFrameLayout;

import java.util.ArrayList;

public class NMapFragmentExample extends NBaseMapFragment 
implements 	
	GoogleMap.OnMyLocationChangeListener, 
	GoogleMap.OnMarkerClickListener, 
	NClusterV2.OnNMarkerClickListener,
	NTouchableFrameLayout.NTouchableFrameLayoutOnTouchListener
{
	private static String TAG = "NMapFragmentExample";
	/**
	 * Static, so every instance of this fragment shares one location holder; both location
	 * listeners write into it, and animateToMyLocation reads from it.
	 */
	public static NMyLocation myLocation = new NMyLocation();	

	/**
	 * Written on the UI thread; the clustering worker only ever reads a copy of it, so clearing
	 * this list cannot disturb an iteration in progress.
	 */
	private ArrayList<Shop> listOfObjectsToDisplay = new ArrayList<>();

	/**
	 * Filled with the visible region each time the map stands still.
	 */
	private LatLngBounds latLngBounds;

	// NCluster data load
	private NClusterV2 mNClusterV2;

	/**
	 * Created only once and reused across setUpMap calls, so the cluster bitmap is decoded once.
	 */
	private CustomMarkerDrawer mMarkerDrawer;

	// SETUP
	private int pinDrawableResID = 0;
	/**
	 * Resource and view ids are returned by the getters or used for lookups and decoding, so they
	 * must be set before the base class inflates views or the map is set up.
	 */
	private int clusterDrawableResID = 0;
	private int progressBarId = 0;
	private int mapLayoutId = 0;
	private int layoutResource = 0;
	
	private ProgressBar progressPb;
	/**
	 * Kept so that a touch can cancel the most recent load.
	 */
	private AsyncTask<String, Void, Integer> mLoadSomeObjectsTask;

	/**
	 * Set by a touch and cleared when a stand-still wait begins; while it is set, location updates
	 * do not move the camera.
	 */
	private boolean lastMapMoveWasManual = false;

	protected boolean movedToMyOwnPositionOnce = false;
	/**
	 * Volatile because the clustering worker thread and its UI runnable read it while touches set
	 * it on the UI thread.
	 */
	private volatile boolean isLoadingNewPinsCanceled = false;
	/**
	 * Guards the generation increment together with clearLists, and every per-shop addMarker call,
	 * so a new build cannot interleave with an old worker's additions.
	 */
	private final Object clusterLock = new Object();
	/**
	 * Each clustering run captures its own value; any later increment makes that run skip the rest
	 * of its shops and its redraw.
	 */
	private volatile int clusterGeneration = 0;
	
	/**
	 * Setup
	 */
	
	public class Shop {
		
		/**
		 * Coordinates are kept as raw doubles, and getLatLng builds a new LatLng on each call.
		 */
		private String name, address, id;
		private double lat, lng;

		public Shop(String id, String name, String address, double lat, double lng) {
			this.name = name;
			this.address = address;
			this.id = id;
			this.lat = lat;
			this.lng = lng;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
		
		public LatLng getLatLng(){
			return new LatLng(lat, lng);
		}
		
		
	}
	
	/**
	 * Appends five shops, with ids "id0" to "id4", placed at (0,0), (1,1) up to (4,4); it appends
	 * on every call and never clears the list first.
	 */
	private void generateTestItems(){
		for (int i = 0; i < 5; i++) {
			listOfObjectsToDisplay.add(new Shop("id"+i, "Name " + i, "Street " + i, (double) i, (double) i));
		}
	}
	
	@Override
	protected int getMapLayoutId() {
		return mapLayoutId;
	}

	@Override
	public int getLayoutResource() {
		return layoutResource;
	}
	
	/**
	 * Registers this fragment for touch callbacks on the map's frame layout and looks up the
	 * progress bar that the load methods show and hide.
	 */
	@Override
	public void initResources(View v) {

		// Add test items
		generateTestItems();

		mNTouchableFrameLayout.setOnTouchListener(this);
		progressPb = (ProgressBar) v.findViewById(progressBarId);
	}

	@Override
	protected void setUpMap(boolean delay) {
		mMap.setMyLocationEnabled(true);

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.setInfoWindowAdapter(new PopupAdapter(getActivity()));
		
		// Create cluster
		// Only with NCluster
		mNClusterV2 = new NClusterV2(mMap);

		// The drawer needs the activity and clusterDrawableResID, so it is built lazily here
		// instead of at field initialisation.
		if (mMarkerDrawer == null) {
			mMarkerDrawer = new CustomMarkerDrawer(getActivity(), clusterDrawableResID);
		}
		mNClusterV2.setNMarkerDrawerV2(mMarkerDrawer);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mNTouchableFrameLayout.setLayoutParams(params);
		
		
		// With delay, the 250 ms wait runs the decision on the main thread after the map has had
		// time to settle.
		if (delay) {
			// Load data
			NUtils.performTaskDelayWithCallbackInMainThread(getActivity(), 250, new NCallbackListener() {

				@Override
				public void onCallback() {
					// A camera zoom of 2 or less is treated like the first run: the map animates
					// to the user and waits to stand still; otherwise, once the first move has
					// happened, pins are simply reloaded for the current view.
					if (movedToMyOwnPositionOnce && !(mMap.getCameraPosition().zoom <= 2.0f)) {
						// Only updating pins
						loadDataAsync();
					} else {
						// Updating pins and move maps
						animateToMyLocation();
						loadDataWhenMapIsStill();
						movedToMyOwnPositionOnce = true;
					}
				}
			});
		} else {
			// Only updating pins
			loadDataAsync();
		}

		// Stores updates with false as the third argument, unlike the fragment's own
		// onMyLocationChange, which passes true and may also move the camera.
		mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				myLocation.setMyLocation(getActivity(), location, false);
			}
		});
		
		mNClusterV2.setOnMarkerClickListener(this);
	}

	/**
	 * Runs on each successful load, so the cluster is rebuilt from the current shop list after the
	 * base class reset.
	 */
	@Override
	protected void resetMap() {
		super.resetMap();

		addMarkersToMapWithClustering();
	}

	@Override
	protected void clearCurrentSearch() {
		listOfObjectsToDisplay.clear();
		// Invalidates any clustering worker still running, so it cannot add shops from the cleared
		// search or redraw them.
		clusterGeneration++;
		if (mMap != null) {
			mMap.clear();
		}
	}

	/**
	 * Without NCluster
	 */
	private void addMarkersToMapWithoutClustering() {
		// Marker taps go straight to the map listener here, because no cluster is involved.
		mMap.setOnMarkerClickListener(this);
		mMap.clear();
		for (int i = 0; i < listOfObjectsToDisplay.size(); i++) {
			addMarkerSingle(listOfObjectsToDisplay.get(i));
		}
		progressPb.setVisibility(View.GONE);
	}

	/**
	 * Uses the fixed pin drawable plus the shop's name and address, which the info window adapter
	 * shows as title and snippet.
	 */
	private void addMarkerSingle(Shop p) {
		MarkerOptions mo = new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromResource(pinDrawableResID))
		.position(p.getLatLng())
		.title(p.getName())
		.snippet(p.getAddress());
		mMap.addMarker(mo);
	}

	/**
	 * With NCluster
	 */
	private void addMarkersToMapWithClustering() {
		// The cluster is created in setUpMap, and updateMarkers later needs the frame layout's
		// size, so nothing is built before both exist.
		if(mNClusterV2 == null || mNTouchableFrameLayout.getChildCount() == 0) {
			return;
		}
		
		// Copying here, on the UI thread, gives the worker a stable list even if
		// clearCurrentSearch runs during the build.
		final ArrayList<Shop> shops = new ArrayList<>(listOfObjectsToDisplay);
		final int generation;
		// Claiming a new generation and clearing the cluster lists together stops an older worker
		// from adding into the fresh lists between the two steps.
		synchronized (clusterLock) {
			generation = ++clusterGeneration;
			mNClusterV2.clearLists();
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (Shop p : shops) {
						synchronized (clusterLock) {
							// Both checks are repeated for each shop, so a touch or a newer
							// generation stops additions part way through the list.
							if (!isLoadingNewPinsCanceled && generation == clusterGeneration) {
								addPOIMarkerToCluster(p);
							}
						}
					}

					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Checked again on the UI thread because a touch or newer build
								// may have happened between the worker finishing and this runnable
								// running.
								if (isLoadingNewPinsCanceled || generation != clusterGeneration) {
									return;
								}
								// The frame layout's height and width give the cluster the screen
								// area it groups markers in; the progress bar hides only when the
								// cluster reports completion.
								mNClusterV2.updateMarkers(
										mNTouchableFrameLayout.getHeight(),
										mNTouchableFrameLayout.getWidth(),
										new NClusterV2.OnNClusterV2ClusterListner() {

											@Override
											public void onCompleted() {
												progressPb.setVisibility(View.GONE);
											}
										},
										new NClusterV2.OnNClusterV2SetImageListener() {
											@Override
											public Bitmap setImageOnSinglePin(
													NMarkerV2 marker) {
												// Single pins get the same decoded drawable every
												// time, whatever marker is passed.
												return BitmapFactory.decodeResource(getResources(), pinDrawableResID);
											}
										});
							}
						});
				} catch (Exception e) {
					NLog.e(TAG + " setPOI", e);
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	/**
	 * No icon is set here; the bitmap for a single pin comes later from setImageOnSinglePin, and
	 * group bitmaps come from CustomMarkerDrawer.
	 */
	private void addPOIMarkerToCluster(Shop p) {
		MarkerOptions mo = new MarkerOptions()
		.title(p.getName())
		.snippet(p.getAddress())
		.position(p.getLatLng());
		
		NMarkerV2 item = new NMarkerV2(mo);
		item.setId(p.getId());
		item.getOptions().infoWindowAnchor(0.38f, 0);		//anchor for the infowindow
		item.getOptions().anchor(0.4f, .95f);				//anchor for the marker

		mNClusterV2.addMarker(item);
	}

	/**
	 * NTouchableFrameLayout
	 */
	@Override
	public void onTouchDown() {
		// Set first, so a location update arriving mid-gesture will not pull the camera back.
		lastMapMoveWasManual = true;
		// Cancelling the task and the cluster stops both the pending load and the marker update in
		// progress.
		if (mLoadSomeObjectsTask != null) {
			mLoadSomeObjectsTask.cancel(true);
		}
		if (mNClusterV2 != null) {
			mNClusterV2.cancel();
		}
		// Seen by the worker's per-shop check and by its UI runnable, so the remaining shops and
		// the redraw are skipped.
		isLoadingNewPinsCanceled = true;
	}

	@Override
	public void onTouchCancel(boolean moved) {
		// Re-enable pin loading; reload if the finger moved the map or a load was interrupted.
		isLoadingNewPinsCanceled = false;
		// progressPb is null until initResources has run, so the check avoids a null dereference
		// on early touches.
		if (moved || (progressPb != null && progressPb.getVisibility() == View.VISIBLE)) {
			loadDataWhenMapIsStill();
		}
	}

	/**
	 * Public
	 */
	public void animateToMyLocation() {
		// Nothing happens until a location fix exists; animateCamera failures are logged instead
		// of thrown.
		if (myLocation.isLocationFound()) {
			try {
				// Moves to zoom 15 at the user's position, then waits for the map to stop before
				// loading pins for that view.
				mMap.animateCamera(NLocationCalculatorV2.toMyCameraUpdate(myLocation.getLatLng(), 15, 0, 0));
				loadDataWhenMapIsStill();
			} catch (Exception e) {
				NLog.e(TAG + " animateToMyLocation", e);
			}
		}
	}

	
	/**
	 * Events Map
	 */
	@Override
	public void onMyLocationChange(Location location) {
		// The fix is always stored, even when the camera is left alone.
		myLocation.setMyLocation(getActivity(), location, true);
		if (lastMapMoveWasManual) {
			return; // IF the user manually change the map, then we should not
			// reset the camera position
		}
		// Centres on the new fix at zoom 10, so each update re-centres the camera until the user
		// touches the map.
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(10f).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onClusterClick(ArrayList<NMarkerV2> arrayList) {
		float currentZoom = mMap.getCameraPosition().zoom;
		// Below zoom 18 a tap zooms in 3 levels around the cluster centre, for example 12 to 15;
		// at 18 or more a tap does nothing.
		if (currentZoom < 18f) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(NLocationCalculatorV2.getCenterLatLngFromNMakerV2List(arrayList),
					currentZoom + 3f));
			// Cleared because the preceding touch set the flag, and the reload after the zoom must
			// not be skipped.
			isLoadingNewPinsCanceled = false;
			loadDataWhenMapIsStill();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		showCustomPopup(marker);
		return true; // Need to return true so the default event will not occure
	}

	/**
	 * Cluster pins open the map's info window and then the custom popup; taps on plain map markers
	 * only reach showCustomPopup.
	 */
	@Override
	public void onMarkerClick(NMarkerV2 marker) {
		marker.getMarker().showInfoWindow();
		showCustomPopup(marker.getMarker());
	}

	
	/**
	 * Map load asyncs. One for the stand still animation and one for getting
	 * the new data.
	 */

	private void loadDataWhenMapIsStill() {
		// Clearing both flags here re-enables camera follow-up and pin loading for the load this
		// wait triggers.
		lastMapMoveWasManual = false;
		isLoadingNewPinsCanceled = false;
		NMapV2StandStillController.startStandStillSequence(mMap, getActivity(), new NMapV2StandStillController.NMapV2StandStillListener() {
			@Override
			public void onMapStandingStill() {
				// The listener runs later, so the map is checked again before reading its
				// projection.
				if (mMap != null) {
					latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
					loadDataAsync();
				}
			}
		});
	}

	private void loadDataAsync() {
		progressPb.setVisibility(View.VISIBLE);
		// Each call replaces the stored task; only a success continues to resetMap, while errors
		// leave the progress bar as it is.
		mLoadSomeObjectsTask = new LoadSomeObjectsFromApiTask(new NApiAsyncListener() {

			@Override
			public void onSuccess(int httpResponseCode) {
				resetMap();
			}

			@Override
			public void onAlways() {

			}

			@Override
			public void onError(int httpResponseCode) {

			}

			@Override
			public void onConnectionError(int httpResponseCode) {

			}
		}).execute();
	}

	/**
	 * Follows the AsyncTask pattern through NAsync: doInBackground yields an HTTP code and
	 * onPostExecute routes it to the listener on the main thread.
	 */
	public class LoadSomeObjectsFromApiTask extends NAsync {
		private NApiAsyncListener mNApiAsyncListener;

		public LoadSomeObjectsFromApiTask(NApiAsyncListener l) {
			this.mNApiAsyncListener = l;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			int httpResponse = 0;
			return httpResponse;
		}

		@Override
		protected void onProgressUpdate(Void... a) {
		}

		@Override
		protected void onPostExecute(Integer httpResponse) {
			// A null listener means the result is dropped; otherwise only onSuccess or onError is
			// ever called by this task, never onConnectionError.
			if (mNApiAsyncListener == null) {
				return;
			}

			if (NWebserviceConstants.isApiSuccess(httpResponse)) {
				// Success
				mNApiAsyncListener.onSuccess(httpResponse);
			} else {
				// Failed
				mNApiAsyncListener.onError(httpResponse);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	
	
	/**
	 * Custom Popup adapter
	 */
	
	class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * Built once per adapter from the activity passed in setUpMap.
		 */
		LayoutInflater inflater = null;
		Context context = null;
		
		int customInfoWindowLayoutResource = android.R.layout.simple_list_item_2;
		int customInfoWindowTitleTvID = android.R.id.text1;
		int customInfoWindowSnippetTvID = android.R.id.text2;

		PopupAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Returning null makes the map keep its default window frame and ask getInfoContents for
		 * the body.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View popup = inflater.inflate(customInfoWindowLayoutResource, null);

			TextView tvTitle = ((TextView) popup.findViewById(customInfoWindowTitleTvID));
			TextView tvAdress = ((TextView) popup.findViewById(customInfoWindowSnippetTvID));

			// A marker with no title hides the first text line; the snippet line is always set,
			// even when the snippet is null.
			if(marker.getTitle()==null){
				tvTitle.setVisibility(View.GONE);
			}else{
				tvTitle.setText(marker.getTitle());
			}
			tvAdress.setText(marker.getSnippet());

			return popup;
		}
	}

	/**
	 * Draws the bitmap that represents a group of markers, with the count printed in magenta over
	 * the cluster drawable.
	 */
	public class CustomMarkerDrawer extends NMarkerDrawerV2{
		/**
		 * Pin size in dp; converted once to pixels for the bitmap dimensions below.
		 */
		private float pinX = (90), pinY = (101);
		private final int HEIGHT = NScreenParameters.getDP(pinY);
		private final int WIDTH = NScreenParameters.getDP(pinX);
		private Paint mPaint;
		private Bitmap.Config bitmapConfig;
		private Bitmap clusterPin;

		public CustomMarkerDrawer(Context c, int resId) {
			mPaint = new Paint();
			mPaint.setColor(Color.MAGENTA);
			mPaint.setTextSize(NScreenParameters.getDP(20));
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setAntiAlias(true);

			// Decoded once in the constructor and drawn into every group bitmap.
			clusterPin = BitmapFactory.decodeResource(c.getResources(), resId);
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		@Override
		public Bitmap drawGroupMarker(int size) {
			Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, bitmapConfig);
			Canvas canvas = new Canvas(bitmap);
			// The cluster drawable is offset 20 dp from the left and a third of the pin height,
			// about 33.7 dp, from the top.
			canvas.drawBitmap(clusterPin, NScreenParameters.getDP(20), NScreenParameters.getDP(pinY / 3), mPaint);

			String clusterSize = size + "";
			// Counts of 100 or more show "+99" in 15 dp text, for example 150 prints "+99";
			// smaller counts print the number in 20 dp, for example 7 prints "7", a little lower.
			// The text size is reset on every call because the Paint is shared.
			if(size >= 100){
				mPaint.setTextSize(NScreenParameters.getDP(15));
				canvas.drawText( "+99" ,  NScreenParameters.getDP(42), NScreenParameters.getDP(63), mPaint);
			}else{
				mPaint.setTextSize(NScreenParameters.getDP(20));
				canvas.drawText( clusterSize ,  NScreenParameters.getDP(42), NScreenParameters.getDP(65), mPaint);
			}
			return bitmap;
		}
	}

	@Override
	public void setFragment() {
		
	}
	
	private void setCustomPopupAutoHideWhenTouchingOutsidePopup() {
		
	}
	
	private void showCustomPopup(Marker marker) {
		
	}
	





}
