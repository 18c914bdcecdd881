/*
 * Builds a tappable menu inside a vertically scrolling layout. Callers queue option data with
 * setItem, then showItems turns each queued entry into a LinearLayout. The options are placed
 * either as a grid of icons or one per row. Each option gets the id of its index plus 100, and the
 * grid placement rules refer to earlier options by those ids, so options must be shown in order.
 * One shared click handler matches the tapped view's id to an option and reports its 1-based
 * position to the listener given to setOnClick.
 */
package tordetia.libs;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

// menu nelle pagine
@SuppressLint({"InlinedApi","NewApi","RtlHardcoded"})
public class GENmenu {
	private Context context;
	private RelativeLayout menuLayout,optionLayout;
	private ScrollView scrollView;
	// icons picks a grid of large icons with text below, instead of one row per option with a
	// small icon beside the text; blocks halves both icon size and margin.
	private Boolean icons,blocks;
	// Read once from GEN.dataWindowWidth() at construction and used to work out how many icons fit
	// on a row.
	private int width;
	private RelativeLayout.LayoutParams pos;
	// textView, imageView and pos are scratch fields that each call to showItem overwrites.
	private TextView textView;
	private ImageView imageView;
	// Null until setOnClick is called; while null, clicks are ignored.
	private OnClickListener menuClick;
	// Index i holds the view of the (i+1)th shown option, whose id is i+100.
	private ArrayList<LinearLayout> options;
	// dati delle opzioni da mostrare
	private ArrayList<ContentValues> items;

	public GENmenu(Context context, Boolean icons) {
		InitMenu(context,icons,false);
	}
	
	public GENmenu(Context context, Boolean icons, Boolean blocks) {
		InitMenu(context,icons,blocks);
	}

	// Nests menuLayout > scrollView > optionLayout; only menuLayout is handed out, and options are
	// added to optionLayout.
	private void InitMenu(Context context, Boolean icons, Boolean blocks) {
        this.context = context;
        this.icons = icons;
        menuClick = null;
        this.blocks = blocks;
        //
        menuLayout = new RelativeLayout(context);
        menuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        menuLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        menuLayout.setPadding(0,0,0,0);
        width = GEN.dataWindowWidth();
        //
        scrollView = new ScrollView(context);
        scrollView.setPadding(0,15,0,0);
        menuLayout.addView(scrollView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Params are read back after addView because the RelativeLayout parent supplies params
		// that accept rules; this one pins the scroll view to the top.
		pos = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
		pos.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        //
        optionLayout = new RelativeLayout(context);
        optionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(optionLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        //
        options = new ArrayList<LinearLayout>();
        //
        items = new ArrayList<ContentValues>();
	}
    
    // setItem non chiama la showItem
    public void setItem(Integer logo, String text) {
    	setItem(logo,text,null);
    }
    // back: immagine in byte usata al posto della risorsa logo
    public void setItem(Integer logo, String text, byte[] back) {
    	// Entries are kept as ContentValues so showItems can read them back later; a null back is
    	// stored as null.
    	ContentValues data;
    	data = new ContentValues();
    	data.put("logo",logo);
    	data.put("text",text);
    	data.put("back",back);
    	items.add(data);
    }
    // mostra le opzioni aggiunte con setItem
    public void showItems() {
    	ContentValues data;
    	for(int i=0;i<items.size();i++) {
    		data = items.get(i);
    		// A null logo comes back as null from getAsInteger, so that option gets no image.
    		showItem(data.getAsInteger("logo"),data.getAsString("text"),data.getAsByteArray("back"));
    	}
    }
    
	private void showItem(Integer logo, String text, byte[] back) {
		int i, numberIcons, sizeIcons, margin;
		Bitmap bitm;
		// crea l'opzione
		i = options.size();
		options.add(new LinearLayout(context));
        options.get(i).setOnClickListener(onClick);
        options.get(i).setPadding(0,0,0,0);
        options.get(i).setId(i+100);
        options.get(i).setBackgroundResource(GENpage.getDraw(GENpage.BUTTON));
        if(icons) {
        	// icona grande e sotto testo
        	options.get(i).setOrientation(LinearLayout.VERTICAL);
        	options.get(i).setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
        	// icona piccola e testo di lato
        	options.get(i).setOrientation(LinearLayout.HORIZONTAL);
        	options.get(i).setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        }
		// appende testo e icona
        // testo
		textView = new TextView(context);
		// The text size taken from this appearance is what sizeIcons is derived from below.
		textView.setTextAppearance(context,android.R.style.TextAppearance_Holo_Widget_PopupMenu_Large);
		textView.setTextColor(GENpage.getColor());
		textView.setLines(1);
		if(text==null) {
			textView.setText("");
		} else {
			textView.setText(text);
		}
		if(icons) {
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			textView.setGravity(Gravity.LEFT);
		}
		// calcolo la grandezza delle icone
		// e il numero per ogni riga
		sizeIcons = (int)(textView.getTextSize()*(icons?6:3)); // mette grande o piccola a seconda che sono icone
		margin = 15;
		if(blocks) {
			sizeIcons = sizeIcons/2;
			margin = margin/2;
		}
		// With a 1080 px width and 40 px text in icon mode, sizeIcons is 240 and margin 15, giving
		// 1080/255 = 4 per row. With blocks on, that becomes 120 and 7, giving 1080/127 = 8 per
		// row.
		numberIcons = width/(sizeIcons+margin); // per riga numberIcons
		if(numberIcons==0||!icons) {
			numberIcons = 1;
		}
		// With a 600 px width and sizeIcons 240, 600/255 = 2 per row, so this forces 3 per row and
		// shrinks icons to 600/3-15 = 185.
		if(icons&&numberIcons<3) {
			// considera al minimo tre icone per riga
			// usando tutta la larghezza disponibile
			numberIcons = 3;
			sizeIcons = width/numberIcons-margin;
		}
		// immagine
		imageView = new ImageView(context);
		// Without a logo, back is ignored and an empty image view is still added; with both
		// present, the bytes win over the resource.
		if(logo!=null) {
			if(back!=null) {
				// decodeByteArray returns null for bytes it cannot decode, which leaves the image
				// blank.
				bitm = BitmapFactory.decodeByteArray (back, 0, back.length);
				imageView.setAdjustViewBounds(true);
				imageView.setImageBitmap(bitm);
			} else {
				imageView.setAdjustViewBounds(true);
				imageView.setImageResource(logo);
			}
		}
		// imposta e aggiunge la dimensione dell'icona
		if(icons) { // se icone
			// In icon mode the cell is a square of sizeIcons+margin, so neighbouring icons are
			// spaced by the margin inside each cell; the height wraps so the text fits below.
			options.get(i).setLayoutParams(new LayoutParams(sizeIcons+margin,sizeIcons+margin));
			options.get(i).addView(imageView,sizeIcons+margin,sizeIcons+margin);
			if(text!=null) {
				options.get(i).addView(textView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			}
			optionLayout.addView(options.get(i),sizeIcons+margin,LayoutParams.WRAP_CONTENT);
		} else { // altrimenti una opzione per riga
			// In list mode each option fills the row width at height sizeIcons, and numberIcons is
			// 1, so each option stacks below the previous one.
			options.get(i).setLayoutParams(new LayoutParams(sizeIcons,sizeIcons));
			options.get(i).addView(imageView,sizeIcons,sizeIcons);
			if(text!=null) {
				options.get(i).addView(textView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			}
			optionLayout.addView(options.get(i),LayoutParams.MATCH_PARENT,sizeIcons);
		}
		// posiziona
		pos = (RelativeLayout.LayoutParams)options.get(i).getLayoutParams();
		// With numberIcons 3: option 0 goes top-left; options 1 and 2 go on the top row, right of
		// the previous one; option 3 starts a new row at the left, below option 0 (3-0-3 = 0);
		// option 4 goes below option 1 and right of option 3.
		if(i==0) {
			// primo box
			pos.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			pos.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if(i%numberIcons==0) {
			// primo della riga successiva
			pos.addRule(RelativeLayout.BELOW,options.get(i-i%numberIcons-numberIcons).getId());
			pos.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if(i<numberIcons) {
			// prima riga successiva al primo
			pos.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			pos.addRule(RelativeLayout.RIGHT_OF,options.get(i-1).getId());
		} else {
			// righe successive
			pos.addRule(RelativeLayout.BELOW,options.get(i-numberIcons).getId());
			pos.addRule(RelativeLayout.RIGHT_OF,options.get(i-1).getId());
		}
	}
    
    public void setOnClick(OnClickListener menuClick) {
    	this.menuClick = menuClick;
    }
    
    public RelativeLayout getLayout() {
    	return menuLayout;
    }

    // Looks up the tapped view by id among the options and passes its index plus 1. It passes 0
    // only when no option matches.
    private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	        // The animation is attached to the view but not started here.
	        if(GENpage.animationButton!=null) {
	        	view.setAnimation(GENpage.animationButton);
	        }
			for(int i=0;i<options.size();i++) {
				if(view.getId()==options.get(i).getId()) {
					if(menuClick!=null) {
						menuClick.onClick(context,i+1);
					}
					return;
				}
			}
			if(menuClick!=null) {
				menuClick.onClick(context,0);
			}
		}
	};

	// Its onClick does nothing by default; callers subclass and override it to react to a choice.
	public static class OnClickListener {
		// receives the position of the chosen option starting from 1
		// 0 if no option matches
		public void onClick(Context context, int option) {
		}
	}
}
