/*
 * Supplies shared page scaffolding for the app's activities: a static theme state, tables from
 * numeric codes to icon and background drawables, action-bar buttons, themed text widgets and a
 * small markup-to-HTML converter. Constructing a page applies a theme to the given activity
 * through setTheme, which fills static fields (light and dark flags, colors, button drawable) that
 * every later static getter and widget class reads. Because that state is static, the most
 * recently built page decides the look for the whole process. The constructor also builds the
 * vertical page layout, optionally placed above a bottom banner inside a relative layout. Menu
 * buttons are then added from a list of codes with addButtons, which records the search, sort and
 * check items for the getters and for the check toggle.
 */
package tordetia.libs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.rallalia.R;

import java.util.ArrayList;
import java.util.List;

// =========================================================================================== //
// GENpage    = classi generiche per pagine                                                     //
// =========================================================================================== //

@SuppressLint("NewApi") public class GENpage extends Activity {
	// costanti fisse
	public static final int SEARCH   = 1;
	/**
	 * Codes 1 to 26 serve as menu item ids in addButton and as keys for getIcon and getWord;
	 * CONFIG has no case in getIcon, so it yields a null icon there.
	 */
	public static final int VIEW     = 2;
	public static final int CHECK	 = 3;
	public static final int SORT	 = 4;
	public static final int CREATE   = 5;
	public static final int CHANGE   = 6;
	public static final int ACCEPT   = 7;
	public static final int CANCEL   = 8;
	public static final int EXIT     = 9;
	public static final int DELETE   = 10;
	public static final int HELP     = 11;
	public static final int BACK     = 12;
	public static final int PREV     = 13;
	public static final int NEXT     = 14;
	public static final int FORWARD  = 15;
	public static final int FILTER   = 16;
	public static final int ALL      = 17;
	public static final int PLAY     = 18;
	public static final int STOP     = 19;
	public static final int THINK    = 20;
	public static final int CONFIG   = 21;
	public static final int PICTURE  = 22;
	public static final int EDIT1    = 23;
	public static final int EDIT2    = 24;
	public static final int COMPUTER = 25;
	public static final int REFRESH  = 26;
	
	// temi e sfondi
	public static final int DARK       = 1;
	/**
	 * Theme codes reuse the numbers 1 to 4 of the button codes above but are read only by
	 * setTheme, where DEFAULT passed as a background means no background drawable.
	 */
	public static final int LIGHT      = 2;
	public static final int TITLE_DARK = 3;
	public static final int DEFAULT    = 4;
	
	/**
	 * Text sizes handed to setTextSize; SIZE_MEDIUM is the fallback when the font-size preference
	 * is unset.
	 */
	public static final int SIZE_MICRO   = 12; // misure formati
	public static final int SIZE_SMALL   = 14;
	public static final int SIZE_MEDIUM  = 18;
	public static final int SIZE_LARGE   = 22;
	public static final int SIZE_XLARGE  = 26;
	
	/**
	 * These icon codes start at 94001, well above the first set, so both can share getIcon's
	 * switch without clashing; they are not in numeric order (LIST is 94019, INFO 94020).
	 */
	public static final int RANGE = 94001; // menu o altro
	public static final int CHECKON = 94002;
	public static final int PHONE = 94003;
	public static final int MAIL = 94004;
	public static final int LINK = 94005;
	public static final int MAP = 94006;
	public static final int PHOTE = 94007;
	public static final int CAMERA = 94008;
	public static final int CHILD = 94009;
	public static final int SETUP = 94010;
	public static final int SUPPORT = 94011;
	public static final int CLEAR = 94012;
	public static final int FIRST = 94013;
	public static final int INFO = 94020;
	public static final int LIST = 94019;
    public static final int LAST = 94018;
	public static final int DOWN = 94017;
	public static final int UP = 94016;
	public static final int MAX = 94021;
	public static final int MIN = 94022;
	public static final int MENU = 94023;
	public static final int CALENDAR = 94024;
	public static final int FAVORITE = 94025;
	public static final int FAVOROFF = 94026;
	public static final int NOTES = 94027;
	public static final int COPY = 94028;
	public static final int OK = 94029;
	public static final int EXPAND = 94030;
	public static final int FONT = 94031;
	public static final int PAWN = 94032;
	public static final int CLIP = 94033;
	public static final int OPEN = 94034;
	public static final int CLOSE = 94035;
	public static final int PLAY2 = 94036;
	public static final int KEY = 94037;
	public static final int WEB = 94038;
	public static final int SHARE = 94039;
	public static final int SETTING = 94040;
	public static final int PAUSE = 94041;
	public static final int TIME = 94042;
	public static final int BOARD = 94043;
	public static final int TRAIN = 94044;
	public static final int REGISTER = 94045;
	public static final int DONATE = 94046;
	public static final int USER = 94047;
	public static final int USERS = 94048;
	public static final int LOCATION = 94049;

	
	/**
	 * Codes for getDraw's background switch, a third range apart from the icon codes.
	 */
	public static final int BUTTON  = 4100; // draw, icon o altro
	public static final int LAYOUT  = 4101;
	public static final int BUTTON0 = 4102;

    public static final int ID_APP  = 110000; // prootipi adi layout
	public static final int ID_BROWSE  = 106000;
    public static final int ID_CHILDS  = 107000;
    public static final int ID_FORM  = 108000;
    public static final int ID_ITEM  = 105000;
	public static final int ID_PAGE  = 109000;
	
	/**
	 * Static style state written by setTheme and read by every getter and widget class; it
	 * outlives a single page, so a null argument to a later constructor keeps the previous value.
	 */
	private static Integer theme=null;
	private static Integer backgroundTitle=null;
	private static Integer backgroundBody=null;
	/**
	 * These flags start false and are unboxed by getIcon and the color getters, so before any page
	 * is built they select the false variants.
	 */
	private static Boolean titleLight=false;
	private static Boolean bodyLight=false;
	/**
	 * Filled only by setTheme; getColor and getColorBack unbox them, so those calls need a page to
	 * have been built first.
	 */
	private static Integer colorDark=null;
	private static Integer colorLight=null;
	/**
	 * Button background resource chosen from bodyLight when the theme is set.
	 */
	public static Integer drawableButton=null;
	public static Integer disableColorText=null;
	public static Animation animationButton=null;
	/**
	 * Shared font set by setTypeface; while null the widget classes keep the platform font.
	 */
	private static Typeface typeface=null;
	
	/**
	 * Per-page state: the action bar of the activity passed to the constructor and the layouts
	 * built there; backLayout and bannerLayout stay null when no banner is requested.
	 */
	private ActionBar actionBar;
	private RelativeLayout backLayout;
	private LinearLayout bannerLayout;
	private LinearLayout pageLayout;

	/**
	 * Menu items recorded by addButtons and reset on each call; tickCheckButton is the on/off
	 * state of the check item, toggled by buttonCheck.
	 */
	private MenuItem buttonCheck;
	private MenuItem buttonSearch;
	private MenuItem buttonSort;
	private SearchView searchView;
	private Boolean tickCheckButton;
	
	// sgancia ricorsivamente gli sfondi e svuota i contenitori (gli AdapterView non vengono svuotati)
	public static void unbindDrawables(View view) {
		// Clearing the callback detaches the background drawable so it no longer refers back to
		// this view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth-first before the parent is emptied, so every nested
			// background is released.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView throws on removeAllViews, so adapter-backed lists keep their children
			// and are only unbound.
			if (!(view instanceof AdapterView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	
	// -----------------------------------------------------------------------------------------
	// campi fissi di stile
	@SuppressLint("NewApi") private static ActionBar setTheme(Activity context,
																	Integer xtheme, 
																	Integer xbackgroundTitle, 
																	Integer xbackgroundBody) {

		// tema
		if (xtheme!=null) theme = xtheme;
		// A null argument keeps the previously stored theme; TITLE_DARK is used only when no theme
		// was ever set.
		if (theme==null) theme = TITLE_DARK; 
		if (xbackgroundTitle!=null) backgroundTitle = xbackgroundTitle; 
		if (xbackgroundBody!=null) backgroundBody = xbackgroundBody; 
		// DEFAULT clears a stored background back to null, meaning no drawable later on. Example:
		// a second page passing xbackgroundTitle=DEFAULT drops the title background the first page
		// set.
		if (backgroundTitle!=null && backgroundTitle==DEFAULT ) 
			backgroundTitle=null;
		if (backgroundBody!=null &&   backgroundBody==DEFAULT ) 
			backgroundBody=null;

		// impostazioni principali
		int th;
		// Any value other than DARK or LIGHT, including TITLE_DARK and DEFAULT, takes the default
		// branch: a light body with a dark action bar.
		switch (theme) {
			case DARK:
				th = android.R.style.Theme_Holo;
				titleLight=false;
				bodyLight=false;
				break;
				
			case LIGHT:
				th = android.R.style.Theme_Holo_Light;
				titleLight=true;
				bodyLight=true;
				break;
				
			default:
				th = android.R.style.Theme_Holo_Light_DarkActionBar;
				titleLight=false;
				bodyLight=true;
			}
		// The activity theme is switched here, so the page has to be built before the activity
		// sets its content view for the theme to apply.
		context.setTheme(th);
		// getDraw(Context, Integer) returns null for a null id, so without a body background the
		// window background is set to null.
		context.getWindow().setBackgroundDrawable(getDraw(context, backgroundBody));
			
		// azioni modificabili
		android.app.ActionBar actionBar = context.getActionBar();
		// Title, split and stacked bars get the same resource, each loaded as its own drawable.
		if (backgroundTitle!=null) {
			actionBar.setBackgroundDrawable(getDraw(context, backgroundTitle));
			actionBar.setSplitBackgroundDrawable(getDraw(context, backgroundTitle));
			actionBar.setStackedBackgroundDrawable(getDraw(context, backgroundTitle));
		}
		
		// inizializzazione diverse
		colorLight = context.getResources().getColor(android.R.color.black);
		colorDark = context.getResources().getColor(android.R.color.white);
		// Picked after bodyLight is set above, so the button background matches the new body.
		drawableButton = getDraw(BUTTON);
		
		return actionBar;
	}


	// -----------------------------------------------------------------------------------------
	// getter per icone
	public static Integer getIconLight(int icon) {
		// The icon getters differ only in the flag passed on: fixed true or false, the title's
		// flag, or the body's flag; getIconMenu always passes true.
		return getIcon(icon, true);
	}
	public static Integer getIconDark(int icon) {
		return getIcon(icon, false);
	}
	public static Integer getIconTitle(int icon) {
		// Follows the action bar: under the default TITLE_DARK theme titleLight is false, so title
		// icons take the second variant of each pair.
		return getIcon(icon, titleLight);
	}
	public static Integer getIconMenu(int icon) {
		return getIcon(icon, true);
	}
	public static Integer getIcon(int icon) {
		return getIcon(icon, bodyLight);
	}
	
	/**
	 * Maps a code to a drawable resource id, taking the first variant when xlight is true and the
	 * second otherwise; codes without a case, such as CONFIG or the background codes, give null.
	 * Several codes share one pair, for example SEARCH, FILTER and VIEW, or CANCEL and EXIT.
	 * xlight is unboxed, so it must not be null.
	 */
	private static Integer getIcon(int icon, Boolean xlight) {
		Integer drawable = null;
		switch (icon) {
		
		case RANGE:
			drawable = (xlight) ? 
				R.drawable.l_collections_view_as_list :
				R.drawable.d_collections_view_as_list;
			break;
			
	    case CHECKON:
			drawable = (xlight) ? 
					R.drawable.btn_check_on_holo_light : 
					R.drawable.btn_check_on_holo_dark ;
					break;	
			
			
		case CHECK:
			drawable = (xlight) ? 
					R.drawable.btn_check_off_holo_light : 
					R.drawable.btn_check_off_holo_dark ;
			break;
				
		case SEARCH: 
			drawable = (xlight) ? 
			R.drawable.l_action_search : 
			R.drawable.d_action_search ;
			break;

		case BACK : 
			drawable = (xlight) ? 
					R.drawable.l_navigation_back : 
					R.drawable.d_navigation_back ;
			break;
			
		case PREV : 
			drawable = (xlight) ? 
					R.drawable.l_navigation_previous_item : 
					R.drawable.d_navigation_previous_item ;
			break;
			
		case NEXT : 
			drawable = (xlight) ? 
					R.drawable.l_navigation_next_item: 
					R.drawable.d_navigation_next_item ;
			break;
		
		case FORWARD : 
			drawable = (xlight) ? 
					R.drawable.l_navigation_forward : 
					R.drawable.d_navigation_forward ;
			break;
			
		
		case FILTER : // come se search
			drawable = (xlight) ? 
					R.drawable.l_action_search : 
					R.drawable.d_action_search ;
			break;

		case ACCEPT : 
			drawable = (xlight) ? 
					R.drawable.l_navigation_accept : 
					R.drawable.d_navigation_accept ;
			break;
			
		case CANCEL : 
			drawable = (xlight) ? 
					R.drawable.l_navigation_cancel : 
					R.drawable.d_navigation_cancel ;
			break;
			
		case EXIT :
			drawable = (xlight) ? 
					R.drawable.l_navigation_cancel : 
					R.drawable.d_navigation_cancel ;
			break;
			
		case DELETE : 
			drawable = (xlight) ? 
					R.drawable.l_content_discard : 
					R.drawable.d_content_discard ;
			break;
		
		case SORT : 
			drawable = (xlight) ? 
					R.drawable.l_content_import_export : 
					R.drawable.d_content_import_export ;
			break;
			
		case CREATE : 
			drawable = (xlight) ? 
					R.drawable.l_content_new : 
					R.drawable.d_content_new ;
			break;
			
		case CHANGE : 
			drawable = (xlight) ? 
					R.drawable.l_content_edit : 
					R.drawable.d_content_edit ;
			break;
			
		case HELP : 
			drawable = (xlight) ? 
					R.drawable.l_action_help : 
					R.drawable.d_action_help ;
			break;
			
		case VIEW :
			drawable = (xlight) ? 
					R.drawable.l_action_search : 
					R.drawable.d_action_search ;
			break;
		
		case ALL : 	
			drawable = (xlight) ? 
					R.drawable.l_content_select_all : 
					R.drawable.d_content_select_all ;
			break;
				
		
		case PLAY :
			drawable = (xlight) ? 
					R.drawable.l_av_play_over_video : 
					R.drawable.d_av_play_over_video;
			break;
			
		case STOP :
			drawable = (xlight) ? 
					R.drawable.l_av_pause_over_video : 
					R.drawable.d_av_pause_over_video;
			break;
	
		case THINK :	
			drawable = (xlight) ? 
					R.drawable.bulb_light : 
					R.drawable.bulb_dark;
			break;
				
		case PICTURE:
			drawable = (xlight) ? 
					R.drawable.l_content_picture : 
					R.drawable.d_content_picture;
			break;			
				
		case EDIT1:	
			drawable = (xlight) ?
					R.drawable.pencil1_light :
					R.drawable.pencil1_dark ;
			break;
				
		case EDIT2:	
			drawable = (xlight) ?
					R.drawable.pencil2_light :
					R.drawable.pencil2_dark ;
			break;
				
		case COMPUTER:	
			drawable = (xlight) ?
					R.drawable.computer_light :
					R.drawable.computer_dark ;
			break;

		case PHONE: // -----------------------------------------------------------------
			drawable = (xlight) ?
					R.drawable.l_device_access_call :
					R.drawable.d_device_access_call ;
			break;

		case MAIL: 
			drawable = (xlight) ?
					R.drawable.l_content_email :
					R.drawable.d_content_email ;
			break;

		case LINK: 
			drawable = (xlight) ?
					R.drawable.l_location_web_site :
					R.drawable.d_location_web_site ;
			break;

		case MAP: 
			drawable = (xlight) ?
					R.drawable.l_location_map :
					R.drawable.d_location_map ;
			break;

		case PHOTE:
			drawable = (xlight) ?
					R.drawable.l_content_picture :
					R.drawable.d_content_picture ;
			break;

		case CAMERA:
			drawable = (xlight) ?
					R.drawable.l_device_access_camera :
					R.drawable.d_device_access_camera ;
			break;

		case CHILD:
			drawable = (xlight) ?
					R.drawable.l_social_share :
					R.drawable.d_social_share ;
			break;

		case SETUP:
			drawable = (xlight) ?
					R.drawable.l_action_settings :
					R.drawable.d_action_settings ;
			break;
			
		case SUPPORT:
			drawable = (xlight) ?
					R.drawable.l_social_person :
					R.drawable.d_social_person ;
			break;
			
		case CLEAR:
			drawable = (xlight) ?
					R.drawable.l_content_backspace :
					R.drawable.d_content_backspace ;
			break;
			
		case FIRST:
			drawable = (xlight) ?
					R.drawable.l_navigation_back :
					R.drawable.d_navigation_back ;
			break;
			
		case LAST:
			drawable = (xlight) ?
					R.drawable.l_navigation_forward :
					R.drawable.d_navigation_forward ;
			break;
			
		case INFO:
			drawable = (xlight) ?
					R.drawable.l_action_about :
					R.drawable.d_action_about ;
			break;
			
		case LIST:
			drawable = (xlight) ?
					R.drawable.l_device_access_storage :
					R.drawable.d_device_access_storage ;
			break;
			
		case UP:
			drawable = (xlight) ?
					R.drawable.l_navigation_collapse :
					R.drawable.d_navigation_collapse ;
			break;
		
		case DOWN:
			drawable = (xlight) ?
					R.drawable.l_navigation_expand :
					R.drawable.d_navigation_expand ;
			break;
		case MAX:
			drawable = (xlight) ?
					R.drawable.l_av_full_screen :
					R.drawable.d_av_full_screen ;
			break;
		case MIN:
			drawable = (xlight) ?
					R.drawable.l_av_return_from_full_screen :
					R.drawable.d_av_return_from_full_screen ;
			break;
		case MENU:
			drawable = (xlight) ?
					R.drawable.menu_light :
					R.drawable.menu_dark ;
			break;
		case CALENDAR:
			drawable = (xlight) ?
					R.drawable.l_collections_go_to_today :
					R.drawable.d_collections_go_to_today ;
			break;
		case FAVORITE:
			drawable = (xlight) ?
					R.drawable.l_rating_important :
					R.drawable.d_rating_important ;
			break;
		case FAVOROFF:
			drawable = (xlight) ?
					R.drawable.l_rating_not_important :
					R.drawable.d_rating_not_important ;
			break;
		case NOTES:
			drawable = (xlight) ?
					R.drawable.l_content_paste :
					R.drawable.d_content_paste ;
			break;
		case COPY:
			drawable = (xlight) ?
					R.drawable.l_content_copy :
					R.drawable.d_content_copy ;
			break;
		case OK:
			drawable = (xlight) ?
					R.drawable.l_rating_good :
					R.drawable.d_rating_good ;
			break;
		case EXPAND:
			drawable = (xlight) ?
					R.drawable.l_navigation_expand :
					R.drawable.d_navigation_expand ;
			break;
		case FONT:
			drawable = (xlight) ?
					R.drawable.l_device_access_brightness_auto :
					R.drawable.d_device_access_brightness_auto ;
			break;
		// For PAWN the true branch takes pawnblack and the false branch pawnwhite.
		case PAWN:
			drawable = (xlight) ?
					R.drawable.pawnblack :
					R.drawable.pawnwhite ;
			break;
		case CLIP:
			drawable = (xlight) ?
					R.drawable.l_collections_view_as_list :
					R.drawable.d_collections_view_as_list ;
			break;
		case OPEN:
			drawable = (xlight) ?
					R.drawable.l_device_access_not_secure :
					R.drawable.d_device_access_not_secure ;
			break;
		case CLOSE:
			drawable = (xlight) ?
					R.drawable.l_device_access_secure :
					R.drawable.d_device_access_secure ;
			break;
		case PLAY2:
			drawable = (xlight) ?
					R.drawable.l_images_slideshow :
					R.drawable.d_images_slideshow ;
			break;
		case KEY:
			drawable = (xlight) ?
					R.drawable.l_device_access_accounts :
					R.drawable.d_device_access_accounts ;
			break;
		case WEB:
			drawable = (xlight) ?
					R.drawable.l_location_web_site :
					R.drawable.d_location_web_site ;
			break;
		case SHARE:
			drawable = (xlight) ?
					R.drawable.logo_share_light :
					R.drawable.logo_share_dark;
			break;
		case SETTING:
			drawable = (xlight) ?
					R.drawable.logo_config_light :
					R.drawable.logo_config_dark;
			break;
		case PAUSE:
			drawable = (xlight) ?
					R.drawable.l_av_pause:
					R.drawable.d_av_pause;
			break;
		case TIME:
			drawable = (xlight) ?
					R.drawable.l_device_access_time:
					R.drawable.d_device_access_time;
			break;
		case BOARD :
			drawable = (xlight) ?
					R.drawable.l_hardware_keyboard:
					R.drawable.d_hardware_keyboard;
			break;
		case TRAIN :
			drawable = (xlight) ?
					R.drawable.train_light:
					R.drawable.train_dark;
			break;
		case REGISTER :
			drawable = (xlight) ?
					R.drawable.logo_register_light:
					R.drawable.logo_register_dark;
			break;
		case DONATE :
			drawable = (xlight) ?
					R.drawable.logo_donate_light:
					R.drawable.logo_donate_dark;
			break;
		case USER :	
			drawable = (xlight) ? 
					R.drawable.l_social_person : 
					R.drawable.d_social_person ;
			break;
		case USERS :	
			drawable = (xlight) ? 
					R.drawable.l_social_group : 
					R.drawable.d_social_group ;
			break;
		case LOCATION :	
			drawable = (xlight) ? 
					R.drawable.l_location_place : 
					R.drawable.d_location_place ;
			break;
		case REFRESH:
			drawable = (xlight) ?
					R.drawable.l_navigation_refresh:
					R.drawable.d_navigation_refresh;
			break;
		}// switch
			
		// Null when no case matched; callers that pass the result to an int parameter unbox it.
		return drawable;
	}
	
	// -----------------------------------------------------------------------------------------
	// getter per drawable
	public static Integer getDrawLight(int icon) {
		// Background getters mirror the icon getters: fixed true or false, or the body's flag.
		return getDraw(icon, true);
	}
	public static Integer getDrawDark(int icon) {
		return getDraw(icon, false);
	}
	public static Integer getDraw(int icon) {
		return getDraw(icon, bodyLight);
	}
	/**
	 * Same scheme as getIcon for backgrounds; BUTTON0 yields one resource whichever flag is given,
	 * and any other code returns null.
	 */
	private static Integer getDraw(int icon, Boolean xlight) {
		Integer drawable = null;
		switch (icon) {
			case BUTTON:
				drawable = (xlight) ? 
						R.drawable.button_generic_light : 
						R.drawable.button_generic_dark;
				break;
				
			case LAYOUT:
				drawable = (xlight) ? 
						R.drawable.layout_generic_light : 
						R.drawable.layout_generic_dark;
				break;
				
			case BUTTON0:
				drawable = (xlight) ? 
						R.drawable.button_generic : 
						R.drawable.button_generic;
				break;
		}// switch
		return drawable;
	}

    /**
     * Loads a drawable from a resource id; a null id yields null, which setTheme relies on when no
     * background is configured.
     */
    public static Drawable getDraw(Context context, Integer drawable){
		Drawable result = null;
		if (drawable != null) result = context.getResources().getDrawable(drawable); 
		return result;
	}
	
	public static int getColorBack() {
		// The background color is the opposite of the text color: white on a light body, black
		// otherwise.
		return (bodyLight) ? colorDark : colorLight;
	}

	public static int getColor() {
		return (bodyLight) ? colorLight : colorDark;
	}
	
	public static Boolean isTitleLight() {
		return titleLight;
	}
	
	public static Boolean isBodyLight() {
		return bodyLight;
	}
	
	// -----------------------------------------------------------------------------------------
	// costruttore
	@SuppressLint("NewApi") public GENpage(
			Activity context, 
			Integer xtheme, 
			Integer xbackgroundTitle, 
			Integer xbackgroundBody) {
		
		// Theme first: setTheme returns the activity's action bar and fills the static style state
		// that later getters and widgets read.
		actionBar = setTheme(context, xtheme, xbackgroundTitle, xbackgroundBody);

		backLayout=null;
		bannerLayout=null;
		// Without a banner the page layout is the root to show; getBackLayout and getBannerLayout
		// return null for such pages.
		pageLayout = new LinearLayout(context);
		pageLayout.setOrientation(LinearLayout.VERTICAL);
		pageLayout.setPadding(5,5,5,5);
		ViewGroup.LayoutParams prm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		pageLayout.setLayoutParams(prm);
		
		GENedit.initFormId();
	}
	
	/**
	 * banner is the banner height handed to addView, in pixels as view sizes are.
	 */
	@SuppressLint("NewApi") public GENpage(Activity context, 
            Integer xtheme, 
            Integer xbackgroundTitle, 
            Integer xbackgroundBody, 
            int banner){
		
		actionBar = setTheme(context, xtheme, xbackgroundTitle, xbackgroundBody);

		// layout di base: conterrà banner e pagina
		backLayout = new RelativeLayout(context);
		backLayout.setPadding(0,0,0,0);
		ViewGroup.LayoutParams prm0 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		backLayout.setLayoutParams(prm0);

		// banner
		bannerLayout = new LinearLayout(context);
		// The id lets the page layout place itself above the banner; it must be set before the
		// ABOVE rule reads it and be unique within backLayout.
		bannerLayout.setId(1);
		bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		bannerLayout.setPadding(0,0,0,0);
		// addView with a width and height makes RelativeLayout generate its own LayoutParams, so
		// the cast on the next line holds and the rules added to that object take effect directly.
		backLayout.addView(bannerLayout, ViewGroup.LayoutParams.FILL_PARENT, banner);
		RelativeLayout.LayoutParams pos0 = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
		// The banner is pinned to the bottom-left corner at the given height.
		pos0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pos0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// pagina
		pageLayout = new LinearLayout(context);
		pageLayout.setOrientation(LinearLayout.VERTICAL);
		pageLayout.setPadding(5,5,5,5);
		backLayout.addView(pageLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams pos1 = (RelativeLayout.LayoutParams) pageLayout.getLayoutParams();
		// The page takes the full width and the height left above the banner.
		pos1.addRule(RelativeLayout.ABOVE, bannerLayout.getId());
		pos1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
		GENedit.initFormId();
	}
	
	
	// -----------------------------------------------------------------------------------------
	// getter
	public RelativeLayout getBackLayout() {
		return backLayout;
	}
	
	public LinearLayout getPageLayout() {
		return pageLayout;
	}
	
	public LinearLayout getBannerLayout() {
		return bannerLayout;
	}
	/**
	 * Returns the action bar of the activity passed to the constructor, the one setTheme styled.
	 */
	@Override
	public ActionBar getActionBar() {
		return actionBar;
	}

	// ===================================== pulsanti classici ================================= //
	
	// -----------------------------------------------------------------------------------------
	// creazione dei pulsanti a partire da codici
	@SuppressLint("NewApi") public void addButtons(Menu menu, ArrayList<Integer> buttons) {
		
		// Every call resets the recorded items and the check state, so nothing from a previous
		// menu is referenced after menu.clear().
		buttonCheck = null;
		buttonSort = null;
		buttonSearch = null;
		searchView = null;
		tickCheckButton = false;
		
		menu.clear();
		// Codes are added in list order; an empty list leaves the menu empty, and a repeated
		// SEARCH, CHECK or SORT adds another item while the field keeps the last one.
		for (int code:buttons) {
			
			switch (code) {
			
				case SEARCH:
					// The search item and its SearchView are created only when
					// GEN.dataAndroidAPI() returns at least 8; otherwise getSearchView and
					// getSearchButton return null.
					if (GEN.dataAndroidAPI()>=8) {
						buttonSearch = addButton(menu, SEARCH);
						// Built from the action bar's themed context, so the view takes the
						// title's colors rather than the body's.
						searchView = new  SearchView(actionBar.getThemedContext());
						// The hint is the localized search word plus an ellipsis.
						searchView.setQueryHint(pageLayout.getContext().getString(R.string._Search)+"...");
						searchView.setIconified(true);
						searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						// The SearchView becomes the item's action view; addButton marks SEARCH as
						// collapsible, so it opens from the icon.
						buttonSearch.setActionView(searchView);}
					break;
					
				case CHECK:
					buttonCheck = addButton(menu, CHECK);
					break;
					
				case SORT:
					buttonSort = addButton(menu, SORT);
					break;
					
				default:
					addButton(menu, code);
			}
		}
	}

	public SearchView getSearchView() {
		return searchView;
	}
	
	public MenuItem getSearchButton() {
		return buttonSearch;
	}
	
	public MenuItem getSortButton() {
		return buttonSort;
	}
	
	// -----------------------------------------------------------------------------------------
	@SuppressLint("NewApi") private MenuItem addButton(Menu menu, Integer code) {
		// The code becomes the item id, so a selection handler receives the same code; group and
		// order are both 0, so items keep insertion order.
		MenuItem item = menu.add(0, code, 0, null);
		switch (code) {
    		case SEARCH:
    			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
    			break;
    			
    		default:
    			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	}
		// code needs a case in getIcon, since the Integer result is unboxed by setIcon(int).
		item.setIcon(getIconTitle(code));
		// The title is null for codes getWord does not list, leaving only the icon.
		item.setTitle(getWord(code));
		item.setVisible(true);
	    return item;
	  }	
	
	// parola del pulsante: accanto all'icona dove c'è posto, e tenendolo premuto
	private String getWord(int code) {
		int word;
		// Only the nine codes below get a word; the string is read through pageLayout's context.
		switch (code) {
			case SEARCH: word = R.string._Search; break;
			case VIEW:   word = R.string._See; break;
			case SORT:   word = R.string._Sort; break;
			case CHECK:  word = R.string._Select; break;
			case ACCEPT: word = R.string._Accept; break;
			case CANCEL: word = R.string._Cancel; break;
			case CREATE: word = R.string._Create; break;
			case CHANGE: word = R.string._Update; break;
			case HELP:   word = R.string._Help; break;
			default: return null;
		}
		return pageLayout.getContext().getString(word);
	}
	
	public void buttonCheck(){
		buttonCheck(null);
	}
	
	/**
	 * Pass true or false to force the state, or null to toggle. Example: with tickCheckButton
	 * false, null becomes true, the icon switches to CHECKON and the state to true; the next null
	 * call reverses both. Needs a CHECK item from the last addButtons call.
	 */
	public void buttonCheck(Boolean check){
		if (check==null) {
			if (tickCheckButton) check=false;
						   else  check=true;
		}
		
		if (check) {
			// Icons follow the title flag, as the button sits in the action bar.
			buttonCheck.setIcon(getIconTitle(CHECKON));
			tickCheckButton=true;
		} else {
			buttonCheck.setIcon(getIconTitle(CHECK));
			tickCheckButton=false;
		}
	}
	
	public Boolean getCheckButton(){
		// Null until addButtons has run once, false right after each call.
		return tickCheckButton;
	}
	
	// -----------------------------------------------------------------------------------------
	// dimensione del testo
	public static int getTextSize(){
		// Read from the preference key sizeFont, falling back to SIZE_MEDIUM (18).
		return GEN.preferGetInteger("sizeFont", SIZE_MEDIUM);
	}

	public static int getTextSizeTitle(){
		// Multiplying before dividing keeps integer precision: 18 gives 18*130/100 = 23, 14 gives
		// 18, and 12 gives 15.
		return getTextSize()*130/100;
	}
	
	// -----------------------------------------------------------------------------------------
	// caricare typeface
	public static void setTypeface(Context context, String ttfname){
		// Loaded from the app's assets; Text and AutoText pick it up when created afterwards,
		// while Adapter reads it on every row it binds.
		typeface = Typeface.createFromAsset(context.getAssets(), ttfname);
	}
	
	// -----------------------------------------------------------------------------------------
	// classi con dentro il font
	public static class Text extends TextView {
		
		public Text(Context context) {
			super(context);
			// The text color is fixed at construction from bodyLight: black on a light body, white
			// on a dark one.
			if (isBodyLight()) {
				setTextColor(Color.BLACK);
			} else {
				setTextColor(Color.WHITE);
			}

			if (typeface != null) setTypeface(typeface); 
			setTextSize(getTextSize());
		}
		
		@Override
		public void setTypeface(Typeface t, int style){
			// Whatever face is passed, the shared typeface is used with the requested style, so
			// bold or italic keep the app font.
			super.setTypeface(typeface, style);
		}
	}
	
	/**
	 * Same styling as Text, applied to an autocomplete field.
	 */
	public static class AutoText extends AutoCompleteTextView {
		
		public AutoText(Context context) {
			super(context);
			if (isBodyLight()) {
				setTextColor(Color.BLACK);
			} else {
				setTextColor(Color.WHITE);
			}
			
			setTextSize(getTextSize());
			if (typeface != null) setTypeface(typeface); 
		}
		
		@Override
		public void setTypeface(Typeface t, int style){
			// As in Text, the requested style is kept but the face is always the shared one.
			super.setTypeface(typeface, style);
		}
	}

	// -----------------------------------------------------------------------------------------
	// classi con dentro il font
	public static class Adapter extends ArrayAdapter<String> {

		/**
		 * resource must be a layout whose root is a TextView, since every row view is cast to
		 * TextView.
		 */
		public Adapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  // Styling is applied on every call, not only for new views, because convertView may be a
		  // recycled row and the colors follow the current bodyLight.
		  View view = super.getView(position, convertView, parent);
		  if (isBodyLight()) {
				((TextView) view).setTextColor(Color.BLACK);
			} else {
				((TextView) view).setTextColor(Color.WHITE);
			}
		  
		  ((TextView) view).setTextSize(getTextSize());
		  // With no shared typeface the row keeps the font of its layout.
		  if (typeface != null) ((TextView) view).setTypeface(typeface); 
		  return view;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
		  // Drop-down rows are built separately from the main view, so they get the same color,
		  // size and font here.
		  View view = super.getDropDownView(position, convertView, parent);
		  if (isBodyLight()) {
				((TextView) view).setTextColor(Color.BLACK);
			} else {
				((TextView) view).setTextColor(Color.WHITE);
			}
		  
		  ((TextView) view).setTextSize(getTextSize());
		  if (typeface != null) ((TextView) view).setTypeface(typeface); 
		  return view;
		}
	}
	
	// ------------------- trasforma tags per html ----------------------------------------------
	public static android.text.Spanned html(String text) {
		
		// Longer markers are replaced before shorter ones: if #- ran first, ###- would become
		// ##<b> and never reach <h1>. Example: ###-Title-### becomes <h1>Title</h1>.
		text = text.replace("###-", "<h1>");
		text = text.replace("-###", "</h1>");
		// Each heading and bold marker also accepts variants with a space inside it.
		text = text.replace("# ##-", "<h1>");
		text = text.replace("- ###", "</h1>");
		text = text.replace("## #-", "<h1>");
		text = text.replace("-# ##", "</h1>");
		text = text.replace("### -", "<h1>");
		text = text.replace("-## #", "</h1>");
		
		// Example: ##-Sub-## becomes <br><strong><big>Sub</big></strong><br>, putting the
		// subheading on a line of its own.
		text = text.replace("##-",   "<br><strong><big>");
		text = text.replace("-##",   "</big></strong><br>");
		text = text.replace("# #-",  "<br><strong><big>");
		text = text.replace("- ##",  "</big></strong><br>");
		text = text.replace("## -",  "<br><strong><big>");
		text = text.replace("-# #",  "</big></strong><br>");
		
		// Plain bold comes last among the marker rules, after the longer forms have been consumed.
		text = text.replace("#-",    "<b>");
		text = text.replace("-#",    "</b>");
		text = text.replace("# -",   "<b>");
		text = text.replace("- #",   "</b>");
		// A period followed by a dash, with or without a space, ends the line; this runs after the
		// bold rules, so .-# has already become .</b>.
		text = text.replace(".-",    ".<br>");
		text = text.replace(". -",   ".<br>");
		// A vertical bar is a plain line break.
		text = text.replace("|",     "<br>");
		// None of the earlier rules match three dashes, so --- reaches this rule intact unless a
		// period sits directly before it.
		text = text.replace("---",   "<hr>");
		
		// #DEMO# contains no dash, so the earlier rules leave it whole and it is simply removed
		// here.
		text = text.replace("#DEMO#",   "");
		
		// text must not be null; Html.fromHtml turns the tags into styling spans for a TextView.
		return Html.fromHtml(text);
	}
}
