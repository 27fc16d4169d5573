/*
 * Base activity that loads and shows ads for its subclasses: Google Publisher banners, Facebook
 * banners, AdMob and Facebook interstitials, and Facebook native ads drawn either from a template
 * or into a custom layout. Both interstitials, the native ad and the visibility flag are static,
 * so every AdScreen subclass shares them and the latest load replaces what the others saw.
 * Facebook banner and native failures fall back to an AdMob banner in the same container. The
 * interstitial and native ad are created before their listeners are set, and nativeAdContainer
 * must be assigned before any native method runs, because each of these adds views to it.
 */
package com.ixtera.face;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advert.icon.IconAd;
import com.advert.moreapp.InterstitialAD;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

public class AdScreen extends FragmentActivity {

	public static final String MOBILECORE_ID = "YOUR_MOBILECORE_ID";
	public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
	public static final String ADMOB_BANNER_IMAGE_ID = "YOUR_ADMOB_BANNER_ID";
	public static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static final String FB_INTERSTITIAL_ID = "YOUR_FB_INTERSTITIAL_ID";
	public static final String FB_BANNERAD_ID = "YOUR_FB_BANNERAD_ID";
	public static final String FB_NATIVEAD_ID = "YOUR_FB_NATIVEAD_ID";
	public static final String MOBAD_PUBLISHER_ID = "YOUR_MOBAD_PUBLISHER_ID";

	/**
	 * Replaced by each loadAdmobInterstitial call; the setAdmobInterstitialListener variants
	 * dereference it, so one of those must run only after a load has created it.
	 */
	public static com.google.android.gms.ads.InterstitialAd interstitial;

	public static com.facebook.ads.InterstitialAd fbInterstitialAd;
	/**
	 * Set by the listener from setFBIntersttialListener: shown once it starts SplashAdScreen, and
	 * failed on an error callback.
	 */
	protected static boolean fbInterstitialShown;
	protected static boolean fbInterstitialFailed;

	/**
	 * True from loadAdmobInterstitial until an AdInterstitialListener callback (loaded, failed or
	 * opened) clears it.
	 */
	protected static boolean isLoadingInterstitial;
	boolean isDestroyed;

	/**
	 * Static, so it reflects whichever AdScreen last passed onResume or onPause; onAdLoaded only
	 * logs it and relies on isAppOnForeground to decide showing.
	 */
	static protected boolean isVisible = false;

	public static InterstitialAD moreapp;

	/**
	 * Used as the custom layout's call-to-action background and as the button colour of the
	 * rendered template.
	 */
	public static final int THEME_COLOR = Color.parseColor("#795548");

	public static final int NATIVE_BG_COLOR = Color.TRANSPARENT;
	public static final int NATIVE_TITLE_COLOR = Color.parseColor("#402316");
	public static final int NATIVE_DISCRIPTION_COLOR = Color
			.parseColor("#402316");
	public static final int NATIVE_CTA_BUTTON_COLOR = THEME_COLOR;
	public static final int NATIVE_CTA_TEXT_COLOR = Color.WHITE;

	/**
	 * Picks the template height for NativeAdView.render and the fallback banner size: HEIGHT_300
	 * or HEIGHT_400 gives 320x200, any other type 320x100.
	 */
	public NativeAdView.Type viewType = NativeAdView.Type.HEIGHT_300;
	public NativeAdViewAttributes adViewAttributes = new NativeAdViewAttributes();

	/**
	 * Static and shared by the template path (reloadAdContainer) and the custom layout path; the
	 * refresh methods replace it only once a new ad has loaded.
	 */
	protected static NativeAd nativeAd;
    /**
     * Optional; when non-null, createAndLoadFBCustomNativeAd forwards its error, load and click
     * callbacks to it before doing its own work.
     */
    public AdListener fbNativeCustomAdListener;
    public com.facebook.ads.AdView fbAdView;

    /**
     * Must be set by the subclass before the native ad methods run; both render paths clear it and
     * add their views to it.
     */
    ViewGroup nativeAdContainer;
	/**
	 * Inflated once on the first createAndLoadFBCustomNativeAd call and reused on later calls.
	 */
	RelativeLayout fbCustomNativeView;
    AdChoicesView adChoicesView;

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;

		// Only the custom layout is re-registered; onPause unregistered it, and an ad rendered by
		// template is not bound again here.
		if (nativeAd != null && fbCustomNativeView != null) {

			nativeAd.unregisterView();
			nativeAd.registerViewForInteraction(fbCustomNativeView);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		// The static native ad lets go of this screen's views; onResume binds it again.
		if (nativeAd != null) {
			nativeAd.unregisterView();
		}
	}

	/**
	 * Builds a new banner with ADMOB_BANNER_ID and appends it to vg; loadFBBanner uses it with
	 * SMART_BANNER as its fallback.
	 */
	public void loadAdmobBanner(ViewGroup vg, AdSize adsize) {

		PublisherAdView adView = new PublisherAdView(this);
		adView.setAdUnitId(ADMOB_BANNER_ID);
		adView.setAdSizes(adsize);
		if (adView != null) {
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
		vg.addView(adView);

	}

	/**
	 * Scans the running processes for one named like this package with IMPORTANCE_FOREGROUND; a
	 * null process list counts as not in the foreground, so nothing is shown.
	 */
	boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up R.id.adViewbanner in the current view tree, which the admobview layout inflated by
	 * the native fallbacks provides, and sizes it in dp; no unit id is set here.
	 */
	public PublisherAdView loadAdmobBanner(int width, int height) {
		AdSize customAdSize = new AdSize(width, height);
		PublisherAdView adView = (PublisherAdView) findViewById(R.id.adViewbanner);
		adView.setAdSizes(customAdSize);
		if (adView != null) {
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
		return adView;
	}

	/**
	 * Loads the banner already declared in the layout under admobid, keeping whatever size and
	 * unit id the layout gives it; when the id is not found nothing happens.
	 */
	public void loadAdmobBanner(int admobid) {

		AdSize customAdSize = new AdSize(120, 20);
		PublisherAdView adView = (PublisherAdView) findViewById(admobid);

		if (adView != null) {
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}

	}

	/**
	 * Attaches the banner with match-width, wrap-height RelativeLayout params, so parent is
	 * expected to lay out RelativeLayout children.
	 */
	public PublisherAdView loadPublisherAdMobBanner(ViewGroup parent,
			String adID, int width, int height) {

		PublisherAdView adView = new PublisherAdView(this);
		adView.setAdUnitId(adID);
		AdSize customAdSize = new AdSize(width, height);
		adView.setAdSizes(customAdSize);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		parent.addView(adView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		return adView;
	}

	/**
	 * Unlike the other overloads, the banner is not attached; the caller adds it to a parent.
	 */
	public PublisherAdView loadPublisherAdMobBanner(String adID,
			AdSize adSize) {

		PublisherAdView adView = new PublisherAdView(this);
		adView.setAdUnitId(adID);
		adView.setAdSizes(adSize);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);

		return adView;
	}

	public PublisherAdView loadPublisherAdMobBanner(ViewGroup parent,
			String adID, AdSize adSize) {

		PublisherAdView adView = new PublisherAdView(this);
		adView.setAdUnitId(adID);
		adView.setAdSizes(adSize);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		parent.addView(adView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		return adView;
	}

	AdView adView;

	/**
	 * The shared moreapp object is created once and reused, but load runs on every call.
	 */
	public void loadMoreapp() {
		if (moreapp == null) {
			moreapp = new InterstitialAD(this);
		}
		moreapp.load();
	}

	/**
	 * The created object is not kept; only the ImageView found by imageviewid is handed to it.
	 */
	public void loadIconad(int imageviewid) {
		new IconAd(AdScreen.this, MOBAD_PUBLISHER_ID,
				(ImageView) AdScreen.this.findViewById(imageviewid));
	}

	/**
	 * Each call creates a fresh interstitial, so a listener set earlier belongs to the previous
	 * instance and has to be set again on this one.
	 */
	public void loadAdmobInterstitial() {
		Log.d("test", "loadAdmobInterstitial()");
		interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		interstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitial.loadAd(adRequest);
		isLoadingInterstitial = true;
	}

	/**
	 * Both overrides only call super, so this behaves exactly like a plain AdInterstitialListener.
	 */
	public void setAdmobInterstitialListenerWithDefaultAd() {
		Log.d("test", "setAdmobInterstitialListenerWithDefaultAd");
		interstitial.setAdListener(new AdInterstitialListener() {
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		 // Only the Facebook banner kept by loadFBBanner is destroyed; the static interstitials
		 // and native ad outlive this activity.
		 if(fbAdView != null){
			 fbAdView.destroy();
		 }
	}

	/**
	 * showAdOnFail decides whether an AdMob load failure falls back to the Facebook interstitial.
	 */
	public void setAdmobInterstitialListener(final boolean showAdOnFail) {
		Log.d("test", "setAdmobInterstitialListener()");
		interstitial.setAdListener(new AdInterstitialListener() {
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				// When AdMob fails and showAdOnFail is set, a preloaded Facebook interstitial is
				// shown instead, and another one is requested at once.
				if (showAdOnFail && fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
					fbInterstitialAd.show();
					loadFBInterstitialAd();
				}
			}

			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	/**
	 * Same as the single-argument variant with showAdOnFail false: failures only clear the loading
	 * flag.
	 */
	public void setAdmobInterstitialListener() {
		Log.d("test", "setAdmobInterstitialListener()");
		interstitial.setAdListener(new AdInterstitialListener() {
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

			}

			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	/**
	 * Shared base for the AdMob listeners: clears isLoadingInterstitial on every outcome and, on
	 * load, shows the ad and queues the next one.
	 */
	class AdInterstitialListener extends com.google.android.gms.ads.AdListener {

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Log.d("check", "onAdLoaded show " + isVisible);
			if (!isVisible) {
				Log.d("check", "activity not in foreground");
			}
			boolean foreground = isAppOnForeground(AdScreen.this);
			Log.d("check", "App in foreground " + foreground);
			// The loading flag is cleared whether or not the ad is shown, before the next request
			// sets it again.
			isLoadingInterstitial = false;
			// Example: if the ad finishes loading while the user is in another app,
			// isAppOnForeground is false, so the ad stays loaded in interstitial and no new
			// request is made.
			if (interstitial.isLoaded() && isAppOnForeground(AdScreen.this)) {
				interstitial.show();
				// The shown ad is replaced at once by a new request, which puts
				// isLoadingInterstitial back to true.
				loadAdmobInterstitial();
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			isLoadingInterstitial = false;
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			isLoadingInterstitial = false;
		}

	}

	/**
	 * Adds a 50dp-high Facebook banner to parent with default params and returns it so the caller
	 * can attach a listener.
	 */
	protected com.facebook.ads.AdView loadFBBannerAd(ViewGroup parent) {

		com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,
				FB_BANNERAD_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

		adView.loadAd();
		parent.addView(adView);

		return adView;

	}

	/**
	 * Loads into a local NativeAd that shadows the static one, so the ad on screen stays until a
	 * replacement loads; errors are ignored and the old ad kept.
	 */
	protected void refreshFBNativeAd(final boolean reload) {
		NativeAd nativeAd = new NativeAd(this, FB_NATIVEAD_ID);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (ad != null) {
					// Only now does the static ad change; with reload true, reloadAdContainer
					// draws it in place of the old one.
					AdScreen.nativeAd = (NativeAd) ad;
				}
				if (reload) {
					reloadAdContainer();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				refreshFBNativeAd(true);
			}
		});

		nativeAd.loadAd();

	}

	/**
	 * A loaded ad is redrawn without a network request; otherwise a new one is loaded and drawn
	 * from its callback.
	 */
	protected void createAndLoadNativeAd() {

		if (nativeAd != null && nativeAd.isAdLoaded()) {
			reloadAdContainer();
		} else {
			nativeAd = new NativeAd(this, FB_NATIVEAD_ID);
			nativeAd.setAdListener(new AdListener() {

				@Override
				public void onAdClicked(Ad ad) {

					refreshFBNativeAd(true);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Draws only if the loaded ad is still the static one, not one replaced by a
					// later call or a refresh.
					if (nativeAd != null && nativeAd == ad) {

						reloadAdContainer();
					}
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					if (nativeAdContainer != null) {
						nativeAdContainer.removeAllViews();
					}

					// The admobview layout supplies the R.id.adViewbanner view that
					// loadAdmobBanner(int, int) then finds and loads.
					View admobBanner = getLayoutInflater().inflate(
							R.layout.admobview, null);
					nativeAdContainer.addView(admobBanner);
					switch (viewType) {

					case HEIGHT_300:
					case HEIGHT_400:
						loadAdmobBanner(320, 200);

						break;
					default:
						loadAdmobBanner(320, 100);
						break;
					}

				}

			});
			nativeAd.loadAd();
		}

	}

	/**
	 * Draws the static ad from the template into nativeAdContainer with a dark gray theme, then
	 * lays a Sponsored label and an AdChoices view over it using RelativeLayout rules.
	 */
	void reloadAdContainer() {
		if (nativeAd != null && nativeAd.isAdLoaded()) {
			nativeAdContainer.removeAllViews();
			adViewAttributes.setBackgroundColor(Color.DKGRAY);
			adViewAttributes.setTitleTextColor(Color.WHITE);
			adViewAttributes
					.setDescriptionTextColor(Color.WHITE);
			adViewAttributes.setButtonBorderColor(Color.RED);
			adViewAttributes.setButtonTextColor(Color.WHITE);
			adViewAttributes.setButtonColor(THEME_COLOR);

			View adView = NativeAdView.render(this, nativeAd, viewType,
					adViewAttributes);
			AdChoicesView adchoiceView = new AdChoicesView(this, nativeAd, true);
			nativeAdContainer.addView(adView);
			// The id lets the Sponsored label below use ALIGN_BOTTOM against the rendered ad.
			adView.setId(201);
			Button tv = new Button(this);
			final float scale = this.getResources().getDisplayMetrics().density;
			// Converts 2dp to pixels; at density 3.0 this gives 6px of padding and margin.
			int padding = (int) (2 * scale);
			tv.setPadding(padding, 0, padding, 0);
			tv.setText("Sponsored");
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			// Not clickable and transparent, so the button works only as a gray Sponsored label.
			tv.setClickable(false);
			tv.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 201);
			layoutParams.setMargins(padding, padding, padding, padding);
			tv.setLayoutParams(layoutParams);
			nativeAdContainer.addView(tv);

			AdChoicesView adchoiceparam = new AdChoicesView(this, nativeAd, true);
			RelativeLayout.LayoutParams adchoiceparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With no rules, the AdChoices view sits at the top-left corner of the container.
			adchoiceparam.setLayoutParams(adchoiceparams);
			nativeAdContainer.addView(adchoiceparam);
			
			nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Variant that takes the container, attributes and template type from the caller and leaves
	 * the attribute colours untouched.
	 */
	protected void reloadAdContainer(ViewGroup nativeAdContainer,
			NativeAdViewAttributes adViewAttributes, NativeAdView.Type viewType) {

		if (nativeAd != null && nativeAd.isAdLoaded()) {
			nativeAdContainer.removeAllViews();

			View adView = NativeAdView.render(this, nativeAd, viewType,
					adViewAttributes);
			adView.setId(1010);
			// Index 0 keeps the ad below the label added next; the label has no alignment rules,
			// so it lies over the ad's top-left corner, padded by 3dp (9px at density 3.0).
			nativeAdContainer.addView(adView, 0);
			nativeAdContainer
					.setBackgroundColor(Color.TRANSPARENT);

			TextView tv = new TextView(this);
			final float scale = this.getResources().getDisplayMetrics().density;
			int padding = (int) (3 * scale);
			tv.setPadding(padding, 0, padding, 0);
			tv.setText("Sponsored");
			tv.setTextColor(Color.GRAY);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			tv.setLayoutParams(layoutParams);
			nativeAdContainer.addView(tv);

		}
	}

	/**
	 * Replaces the static Facebook interstitial without attaching a listener;
	 * setFBIntersttialListener must run after it to get callbacks.
	 */
	public void loadFBInterstitialAd() {

		fbInterstitialAd = new com.facebook.ads.InterstitialAd(this,
				FB_INTERSTITIAL_ID);

		fbInterstitialAd.loadAd();
	}

	public void setFBIntersttialListener() {

		// On load the ad is not shown here; SplashAdScreen is started instead, and only while the
		// app is in the foreground.
		fbInterstitialAd
				.setAdListener(new com.facebook.ads.InterstitialAdListener() {

					@Override
					public void onError(Ad ad, AdError adError) {
						fbInterstitialFailed = true;
					}

					@Override
					public void onAdLoaded(Ad ad) {
						if (isAppOnForeground(AdScreen.this)) {

							startActivity(new Intent(AdScreen.this,
									SplashAdScreen.class));
							fbInterstitialShown = true;
						}
					}

					@Override
					public void onAdClicked(Ad ad) {
						loadFBInterstitialAd();

					}

					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Closing the ad requests the next one, which replaces fbInterstitialAd.
						loadFBInterstitialAd();
					}
				});
	}

	
	@SuppressWarnings("deprecation")
	void loadFBBanner(int viewGroupID) {
		final ViewGroup vg = (ViewGroup) findViewById(viewGroupID);
		vg.removeAllViews();

		com.facebook.ads.AdView adView = loadFBBannerAd(vg);
		fbAdView = adView;
		adView.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {

				// On error the Facebook banner is removed and a smart AdMob banner takes its place
				// in the same group.
				vg.removeAllViews();
				loadAdmobBanner(vg, AdSize.SMART_BANNER);
			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});

	}
	

	/**
	 * Custom layout path. With create true, or no loaded ad, a new ad is loaded with all media
	 * cached; otherwise the already loaded ad is bound to the layout at once and no request is
	 * made, though the listener is still replaced.
	 */
	protected void createAndLoadFBCustomNativeAd(final boolean create) {
        if(fbCustomNativeView == null){
            LayoutInflater inflater = LayoutInflater.from(AdScreen.this);
            fbCustomNativeView = (RelativeLayout) inflater.inflate(
                    R.layout.fb_natvead, nativeAdContainer, false);
            nativeAdContainer.addView(fbCustomNativeView);
            // Stays hidden until inflateAd finds its media view and makes it visible.
            fbCustomNativeView.setVisibility(View.GONE);
        }
		if (create || nativeAd == null || !nativeAd.isAdLoaded()) {
			
			nativeAd = new NativeAd(AdScreen.this, FB_NATIVEAD_ID);
		}else{
            nativeAd.unregisterView();

            // The AdChoices view is made again for the ad being bound, in place of the last one.
            fbCustomNativeView.removeView(adChoicesView);
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            fbCustomNativeView.addView(adChoicesView);
            ((RelativeLayout.LayoutParams)adChoicesView.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, R.id.ad_unit);
            inflateAd(nativeAd,fbCustomNativeView,AdScreen.this);

        }
		
		nativeAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				if (fbNativeCustomAdListener != null) {
					fbNativeCustomAdListener.onError(ad, adError);
				}

                // Same fallback as the template path: the container, custom layout included, is
                // replaced by an AdMob banner sized from viewType.
                if (nativeAdContainer != null) {
					nativeAdContainer.removeAllViews();
				}

				View admobBanner = getLayoutInflater().inflate(
						R.layout.admobview, null);
				nativeAdContainer.addView(admobBanner);
				switch (viewType) {

				case HEIGHT_300:
				case HEIGHT_400:
					loadAdmobBanner(320, 200);

					break;
				default:
					loadAdmobBanner(320, 100);
					break;
				}

			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (fbNativeCustomAdListener != null) {
					fbNativeCustomAdListener.onAdLoaded(ad);
				}
				// Acts only when the loaded ad is still the static one; unregistering first lets
				// inflateAd register the layout afresh.
				if (nativeAd != null && nativeAd == ad) {
					nativeAd.unregisterView();


                    // Added only when absent; the rebind branch above recreates it for each reuse.
                    if(adChoicesView == null){
                        adChoicesView = new AdChoicesView(AdScreen.this, AdScreen.nativeAd, true);
                        fbCustomNativeView.addView(adChoicesView);
                        ((RelativeLayout.LayoutParams)adChoicesView.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, R.id.ad_unit);
                    }
                    inflateAd(nativeAd, fbCustomNativeView, AdScreen.this);

					nativeAd.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								switch (v.getId()) {

								}
							}
							// Returning false leaves each touch to the SDK's own click handling.
							return false;
						}
					});

				}
			}

			@Override
			public void onAdClicked(Ad ad) {

				if (fbNativeCustomAdListener != null) {
					fbNativeCustomAdListener.onAdClicked(ad);
				}

				// A click loads a replacement ad, which refreshFBCustomNativeAd then binds through
				// this method with create false.
				refreshFBCustomNativeAd(true);
			}

		});

		if (create || nativeAd == null || !nativeAd.isAdLoaded()) {
			nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
		}

	}

	/**
	 * Fills the custom layout by view id from the ad's text, icon and cover media, then registers
	 * adView for clicks; when there is no R.id.native_ad_media it only logs and binds nothing.
	 */
	public void inflateAd(NativeAd nativeAd, View adView, Context context) {

		// Create native UI using the ad metadata.

		if (adView.findViewById(R.id.native_ad_media) == null) {
			Log.e("check", "custom native view not found");
		} else {
			if (fbCustomNativeView != null) {
				fbCustomNativeView.setVisibility(View.VISIBLE);
			}
			final ImageView nativeAdIcon = (ImageView) adView
					.findViewById(R.id.native_ad_icon);
			final TextView nativeAdTitle = (TextView) adView
					.findViewById(R.id.native_ad_title);
			final TextView nativeAdBody = (TextView) adView
					.findViewById(R.id.native_ad_body);
			final MediaView nativeAdMedia = (MediaView) adView
					.findViewById(R.id.native_ad_media);
			nativeAdMedia.setAutoplay(true);

			final TextView sponored = (TextView) findViewById(R.id.sponsored_txt);
			final TextView nativeAdSocialContext = (TextView) adView
					.findViewById(R.id.native_ad_social_context);

			final Button nativeAdCallToAction = (Button) adView
					.findViewById(R.id.native_ad_call_to_action);

			sponored.setTextColor(NATIVE_CTA_TEXT_COLOR);
			nativeAdTitle.setTextColor(NATIVE_TITLE_COLOR);
			nativeAdCallToAction.setTextColor(NATIVE_CTA_TEXT_COLOR);
			nativeAdCallToAction.setBackgroundColor(NATIVE_CTA_BUTTON_COLOR);
			nativeAdBody.setTextColor(NATIVE_DISCRIPTION_COLOR);

			if (nativeAdSocialContext != null) {
				nativeAdSocialContext.setTextColor(NATIVE_DISCRIPTION_COLOR);
				nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
			}
			// Setting the Text.
			nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
			nativeAdCallToAction.setVisibility(View.VISIBLE);
			nativeAdTitle.setText(nativeAd.getAdTitle());
			nativeAdBody.setText(nativeAd.getAdBody());

			// Downloading and setting the ad icon.
			if (nativeAdIcon != null) {
				NativeAd.Image adIcon = nativeAd.getAdIcon();
				NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
			}

			// Size the media view from the cover image's aspect ratio.
			final NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

			// Example: a 1200x628 cover in a 1080px-wide view on a 1920px-high screen gives
			// 1080/1200*628 = 565px, under the 640px cap of a third of the screen; a 1200x1200
			// cover would be capped at 640px.
			int bannerWidth = adCoverImage.getWidth();
			int bannerHeight = adCoverImage.getHeight();
			final Resources res = context.getResources();
			final DisplayMetrics metrics = res.getDisplayMetrics();

			int width;
			// Before layout the view reports width 0, so the screen width is used instead.
			if (adView.getWidth() > 0)
				width = adView.getWidth();
			else
				width = metrics.widthPixels;

			nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(width,
					Math.min((int) (((double) width / bannerWidth) * bannerHeight),
							metrics.heightPixels / 3)));
			nativeAdMedia.setNativeAd(nativeAd);

			// Registers the whole layout; onPause unregisters it and onResume registers
			// fbCustomNativeView again.
			nativeAd.registerViewForInteraction(adView);
		}
	}
	


	/**
	 * Like refreshFBNativeAd, but the new ad is bound through the custom layout; as the static ad
	 * is then loaded, createAndLoadFBCustomNativeAd(false) takes its rebind branch without a new
	 * request.
	 */
	protected void refreshFBCustomNativeAd(final boolean reload) {
		NativeAd nativeAd = new NativeAd(this, FB_NATIVEAD_ID);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (ad != null) {
					AdScreen.nativeAd = (NativeAd) ad;
				}
				if (reload) {
					createAndLoadFBCustomNativeAd(false);
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});

		nativeAd.loadAd();

	}

}
