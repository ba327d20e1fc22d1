/*
 * Base for dialogs that show one ad inside the view with id ad_parent, chosen from up to four
 * candidates passed to setup. attachAd tries a Facebook native ad, then an AdMob banner, then an
 * AdMob install ad, then an AdMob content ad, and stops at the first one whose builder succeeds,
 * recording it in shownAd for getAd. Each builder clears the parent and builds its view. It
 * reports any Throwable and returns false, so a failing format lets the next one be tried. show
 * and applyConfiguration size the window to a screen fraction that depends on orientation, and
 * show also picks a light or dark window background from the theme.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;
import java.util.Locale;

/**
 * 
 * 包含广告内容的对话框
 * 
 */
abstract class AdDialog extends BaseDialog
{
	/**
	 * Candidate ads set by setup. Any of them may be null, and a non-null Facebook ad counts only
	 * once isAdLoaded reports true.
	 */
	private com.facebook.ads.NativeAd facebookAd;
	private NativeInstallAd googleInstallAd;
	private NativeContentAd googleContentAd;
	private AdView adView;

	// 最终显示的广告
	private Object shownAd;

	AdDialog(Context context)
	{
		super(context);
	}

	/**
	 * 是否有广告
	 */
	boolean hasAd()
	{
		// The Facebook ad must be loaded as well as set, while the AdMob candidates count as soon
		// as they are non-null; these are the same checks attachAd makes before trying each
		// format.
		if (facebookAd != null && facebookAd.isAdLoaded())
			return true;
		if (googleInstallAd != null)
			return true;
		if (googleContentAd != null)
			return true;
		if (adView != null)
			return true;
		return false;
	}

	/**
	 * Needs the dialog's content to hold a LinearLayout with id ad_parent, otherwise it returns
	 * without changing anything. Call setup first; with no candidates the parent is simply
	 * emptied.
	 */
	void attachAd()
	{
		final LinearLayout adParent = (LinearLayout) findViewById(R.id.ad_parent);
		if (adParent == null)
		{
			return;
		}

		// attached is true only right after the step that set it, because each success returns at
		// once; a false result falls through to the next format.
		boolean attached = false;

		// 优先使用Facebook广告
		if (facebookAd != null && facebookAd.isAdLoaded())
		{
			attached = addFacebookAd(adParent, facebookAd);
		}

		if (attached)
		{
			shownAd = facebookAd;
			return;
		}

		// 其次使用Admob Banner广告
		if (adView != null)
		{
			attached = addAdmobBanner(adParent, adView);
		}

		if (attached)
		{
			shownAd = adView;
			return;
		}

		// 其次使用Admob Native广告
		if (googleInstallAd != null)
		{
			attached = addInstallAd(adParent, googleInstallAd);
		}

		if (attached)
		{
			shownAd = googleInstallAd;
			return;
		}

		if (googleContentAd != null)
		{
			attached = addContentAd(adParent, googleContentAd);
		}

		if (attached)
		{
			shownAd = googleContentAd;
		}
		else
		{
			// Reached when no format attached. A builder that failed has already cleared the
			// parent, and this also clears it when no candidate was present. shownAd keeps
			// whatever value it had before.
			adParent.removeAllViews();
		}

	}

	/**
	 * 添加Admob Banner广告
	 */
	private boolean addAdmobBanner(LinearLayout adParent, AdView adView2)
	{
		try
		{
			// A View can have only one parent, so the banner is detached from any earlier
			// container before being added; addView would throw otherwise.
			adParent.removeAllViews();
			if (adView2.getParent() != null)
			{
				((ViewGroup) adView2.getParent()).removeView(adView2);
			}
			adParent.addView(adView2);
			return true;
		}
		catch (Throwable e)
		{
			// Any failure is reported and turned into false so attachAd moves on to the next
			// format.
			AppLog.reportException(e);
			return false;
		}
	}

	/**
	 * 添加Admob Content Ad广告
	 */
	private static boolean addContentAd(LinearLayout adParent, NativeContentAd contentAd)
	{
		try
		{
			Context context = adParent.getContext();
			final LayoutInflater inflater = LayoutInflater.from(context);
			adParent.removeAllViews();

			// Inflated without a parent and added only at the end, so nothing reaches adParent
			// unless every step before succeeds.
			NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.facebook_content_ad, null);
			// When LocaleUtils returns type 1 for the default locale, the view with id ad is made
			// visible; otherwise it keeps its layout visibility.
			boolean isCN = LocaleUtils.getLocaleType(Locale.getDefault()) == 1;
			
			if(isCN) {
				adView.findViewById(R.id.ad).setVisibility(View.VISIBLE);
			}
			
			// Tells the native ad view which child holds which asset; the TextView casts below
			// rely on these layout views being TextViews.
			adView.setHeadlineView(adView.findViewById(R.id.headline));
			adView.setBodyView(adView.findViewById(R.id.body));
			adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
			adView.setLogoView(adView.findViewById(R.id.ad_logo));
			adView.setAdvertiserView(adView.findViewById(R.id.advertiser));

			((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
			((TextView) adView.getBodyView()).setText(contentAd.getBody());
			((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
			((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

			// 设置按钮颜色
			final View ctaContainer = adView.findViewById(R.id.cta_container);
			// Rounded 2 dp background in the theme's link color, drawn behind the call-to-action
			// button.
			final GradientDrawable gd = new GradientDrawable();
			gd.setColor(ThemeUtils.getThemeAttrData(context, R.attr.appTheme_action_color_link));
			gd.setCornerRadius(ThemeUtils.dpToPixels(context.getResources(), 2));
			ctaContainer.setBackgroundDrawable(gd);
			// Below Lollipop the button's own background is cleared so that the container's
			// rounded drawable shows through.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				adView.getCallToActionView().setBackgroundColor(Color.TRANSPARENT);
			}
			// 显示图片
			MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
			ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);

			final AdMediaContent mediaContent = contentAd.getMediaContent();
			// Video ads use the MediaView and hide the ImageView. Otherwise the ImageView is
			// registered, the MediaView is hidden, and the first image is shown, or the ImageView
			// is hidden too when the list is empty.
			if (mediaContent != null && mediaContent.hasVideoContent())
			{
				adView.setMediaView(mediaView);
				imageView.setVisibility(View.GONE);
			}
			else
			{
				adView.setImageView(imageView);
				mediaView.setVisibility(View.GONE);

				List<AdAssets.Image> images = contentAd.getImages();

				if (images.size() > 0)
				{
					imageView.setImageDrawable(images.get(0).getDrawable());
				}
				else
				{
					imageView.setVisibility(View.GONE);
				}
			}

			AdAssets.Image icon = contentAd.getLogo();

			// Without a logo, both the logo and its surrounding card are hidden.
			if (icon == null)
			{
				adView.getLogoView().setVisibility(View.GONE);
				adView.findViewById(R.id.icon_card_view).setVisibility(View.GONE);
			}
			else
			{
				((ImageView) adView.getLogoView()).setImageDrawable(icon.getDrawable());
				adView.getLogoView().setVisibility(View.VISIBLE);
			}

			// Bound only after every asset view has been filled and registered.
			adView.setNativeAd(contentAd);
			adParent.addView(adView);
			return true;
		}
		catch (Throwable e)
		{
			AppLog.reportException(e);
			return false;
		}
	}

	/**
	 * 添加Admob Install Ad广告
	 */
	private static boolean addInstallAd(LinearLayout adParent, NativeInstallAd installAd)
	{
		try
		{
			Context context = adParent.getContext();
			final LayoutInflater inflater = LayoutInflater.from(context);
			adParent.removeAllViews();

			NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.facebook_install_ad,
					null);

			boolean isCN = LocaleUtils.getLocaleType(Locale.getDefault()) == 1;
			if(isCN) {
				adView.findViewById(R.id.ad).setVisibility(View.VISIBLE);
			}
			

			// Only the exact store string "Google Play" selects the badge as the store view; any
			// other value, including null, uses the plain store text view.
			boolean isPromoteFromGoogle = "Google Play".equals(installAd.getStore());
			adView.setHeadlineView(adView.findViewById(R.id.headline));
			adView.setBodyView(adView.findViewById(R.id.body));
			adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
			adView.setIconView(adView.findViewById(R.id.app_icon));
			adView.setPriceView(adView.findViewById(R.id.price));
			adView.setStarRatingView(adView.findViewById(R.id.rating_bar));
			adView.setStoreView(adView.findViewById(isPromoteFromGoogle ? R.id.badge : R.id.store));

			((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());
			((TextView) adView.getBodyView()).setText(installAd.getBody());
			((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());
			((ImageView) adView.getIconView()).setImageDrawable(installAd.getIcon().getDrawable());

			final View ctaContainer = adView.findViewById(R.id.cta_container);
			final GradientDrawable gd = new GradientDrawable();
			gd.setColor(ThemeUtils.getThemeAttrData(context, R.attr.appTheme_action_color_link));
			gd.setCornerRadius(ThemeUtils.dpToPixels(context.getResources(), 2));
			ctaContainer.setBackgroundDrawable(gd);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				adView.getCallToActionView().setBackgroundColor(Color.TRANSPARENT);
			}

			// 显示图片
			MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
			ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);

			final AdMediaContent mediaContent = installAd.getMediaContent();
			if (mediaContent != null && mediaContent.hasVideoContent())
			{
				adView.setMediaView(mediaView);
				imageView.setVisibility(View.GONE);
			}
			else
			{
				adView.setImageView(imageView);
				mediaView.setVisibility(View.GONE);

				List<AdAssets.Image> images = installAd.getImages();

				if (images.size() > 0)
				{
					imageView.setImageDrawable(images.get(0).getDrawable());
				}
				else
				{
					imageView.setVisibility(View.GONE);
				}
			}

			// A null price hides both the price text and its card; otherwise the price text is
			// shown.
			if (installAd.getPrice() == null)
			{
				adView.getPriceView().setVisibility(View.GONE);
				adView.findViewById(R.id.price_card_view).setVisibility(View.GONE);
			}
			else
			{
				adView.getPriceView().setVisibility(View.VISIBLE);
				((TextView) adView.getPriceView()).setText(installAd.getPrice());
			}

			// A null star rating hides the RatingBar; otherwise the Double rating is converted to
			// float.
			if (installAd.getStarRating() == null)
			{
				adView.getStarRatingView().setVisibility(View.GONE);
			}
			else
			{
				((RatingBar) adView.getStarRatingView()).setRating(installAd.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}

			// Three store cases. Null hides both the badge and the text. "Google Play" hides the
			// text, tints the badge image with the theme's fourth text color and shows the badge.
			// Any other store hides the badge and shows the store name as text.
			if (installAd.getStore() == null)
			{
				adView.findViewById(R.id.badge).setVisibility(View.GONE);
				adView.findViewById(R.id.store).setVisibility(View.GONE);
			}
			else if (isPromoteFromGoogle)
			{
				adView.findViewById(R.id.store).setVisibility(View.GONE);
				ImageView badge = (ImageView) adView.findViewById(R.id.badge_image);
				badge.setColorFilter(ThemeUtils.getThemeAttrData(context, R.attr.appTheme_text_color_forth));
				adView.getStoreView().setVisibility(View.VISIBLE);
			}
			else
			{
				adView.findViewById(R.id.badge).setVisibility(View.GONE);
				adView.getStoreView().setVisibility(View.VISIBLE);
				((TextView) adView.getStoreView()).setText(installAd.getStore());
			}

			adView.setNativeAd(installAd);

			adParent.addView(adView);
			return true;
		}
		catch (Throwable e)
		{
			// Also reached when getIcon returns null, because its drawable is read without a
			// check; the install ad is then not attached.
			AppLog.reportException(e);
			return false;
		}
	}

	/**
	 * 添加Facebook类型广告
	 */
	private static boolean addFacebookAd(LinearLayout adParent, com.facebook.ads.NativeAd ad)
	{
		try
		{
			Context context = adParent.getContext();
			adParent.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated against adParent with attachToRoot false, so the root gets LinearLayout
			// layout params but is added only after the whole unit is filled.
			RelativeLayout ad_unit = (RelativeLayout) inflater.inflate(R.layout.facebook_ad_unit, adParent, false);

			ImageView adIcon = (ImageView) ad_unit.findViewById(R.id.app_icon);
			TextView adTitle = (TextView) ad_unit.findViewById(R.id.headline);
			TextView adBody = (TextView) ad_unit.findViewById(R.id.body);
			com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) ad_unit.findViewById(R.id.ad_media);
			TextView adCallToAction = (TextView) ad_unit.findViewById(R.id.call_to_action);
			TextView adSocialContext = (TextView) ad_unit.findViewById(R.id.ad_social_context);
			View adCtaContainer = ad_unit.findViewById(R.id.cta_container);
			LinearLayout adChoices = (LinearLayout) ad_unit.findViewById(R.id.ad_choices_container);

			// 设置按钮颜色
			final GradientDrawable gd = new GradientDrawable();
			// This format uses the violet link color, unlike the two AdMob native layouts.
			gd.setColor(ThemeUtils.getThemeAttrData(context, R.attr.appTheme_action_color_link_violet));
			gd.setCornerRadius(ThemeUtils.dpToPixels(context.getResources(), 2));
			adCtaContainer.setBackgroundDrawable(gd);

			adCallToAction.setText(ad.getAdCallToAction());
			adTitle.setText(ad.getAdTitle());
			adBody.setText(ad.getAdBody());
			adSocialContext.setText(ad.getAdSocialContext());

			// The icon is fetched and displayed by the Facebook SDK helper, while the media view
			// receives the ad directly.
			com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
			adMedia.setNativeAd(ad);

			AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
			adChoices.addView(adChoicesView);
			// Registers the whole unit, so a tap anywhere on it is handled as an interaction with
			// the ad.
			ad.registerViewForInteraction(ad_unit);
			adParent.addView(ad_unit);
			return true;
		}
		catch (Throwable e)
		{
			AppLog.reportException(e);
			return false;
		}
	}

	/**
	 * Stores the candidate ads, any of which may be null. It must run before hasAd or attachAd,
	 * which read only these fields, and calling it again replaces all four.
	 */
	public void setup(com.facebook.ads.NativeAd ad, NativeInstallAd installAd, NativeContentAd contentAd, AdView adView2)
	{
		this.facebookAd = ad;
		this.googleInstallAd = installAd;
		this.googleContentAd = contentAd;
		this.adView = adView2;
	}

	/**
	 * 获取最后显示的广告
	 */
	public Object getAd()
	{
		// Null until attachAd has shown something; after that it holds the object attached last: a
		// Facebook NativeAd, the AdView, or an AdMob native ad.
		return shownAd;
	}

	public AdView getAdView()
	{
		// Returns the banner passed to setup, whether or not it was the one shown.
		return adView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu and Escape close the dialog and consume the event; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_ESCAPE)
		{
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void show()
	{
		// Sizing runs after super.show. The background is then chosen from the theme name:
		// THEME_LIGHT gets the light drawable and any other name gets the dark one.
		super.show();
		// 设置Dialog大小
		resizeDialog(getContext().getResources().getConfiguration());
		if (getWindow() != null)
		{
			if ("THEME_LIGHT".equals(ThemeUtils.getThemeName(getContext())))
			{
				getWindow().setBackgroundDrawableResource(R.drawable.light_dialog_bg);
			}
			else
			{
				getWindow().setBackgroundDrawableResource(R.drawable.dark_dialog_bg);
			}

		}
	}

	/**
	 * Lets the owner resize the dialog when the configuration changes, for example on rotation.
	 */
	public void applyConfiguration(Configuration newConfig)
	{
		// 设置Dialog大小
		resizeDialog(newConfig);
	}

	@SuppressLint("PrivateResource")
	private void resizeDialog(Configuration configuration)
	{
		try
		{
			// 设置Dialog大小
			Resources r = getContext().getResources();

			boolean isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

			// 根据横屏和竖屏使用不同的屏幕百分比
			int id = isLand ? R.fraction.appTheme_abc_dialog_land_width_major : R.fraction.appTheme_abc_dialog_port_width_major;

			float width = ThemeUtils.getFraction(r, id);
			// For example, a width fraction of 0.9 on a 1080-pixel-wide screen gives
			// Math.round(1080 * 0.9) = 972 pixels. The -2 passed below is WRAP_CONTENT, so the
			// height follows the content.
			int widthInPix = Math.round(r.getDisplayMetrics().widthPixels * width);

			if (getWindow() != null)
			{
				getWindow().setLayout(widthInPix, -2);
			}
		}
		catch (Throwable e)
		{
			// Sizing failures are reported and swallowed so that show still completes.
			AppLog.reportException(e);
		}
	}

	public Context getUnwrappedContext()
	{
		final Context rawContext = getContext();
		if (rawContext instanceof ContextWrapper)
		{
			// Only one wrapper layer is removed, and the base context may itself be a wrapper.
			return ((ContextWrapper) rawContext).getBaseContext();
		}

		return rawContext;
	}

}
