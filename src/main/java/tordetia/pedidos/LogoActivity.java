/*
 * Shows a dark full-screen splash with a centred square logo and opens the app database, and a tap
 * anywhere starts MainActivity for a result. When MainActivity returns RESULT_OK the splash
 * finishes too. Any other result launches MainActivity again, so MainActivity can be rebuilt from
 * here. The database stays open while this activity sits beneath MainActivity and is closed in
 * onDestroy.
 */
package tordetia.pedidos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tordetia.libs.GEN;
import tordetia.libs.GENpage;

import com.rallalia.R;

@SuppressLint("ResourceAsColor")
public class LogoActivity extends Activity {
	
	private final int MAIN=100;
	private GENpage page;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		int sizeimage;
		// GEN keeps a current activity. It is set here, on resume and on each result, so GEN calls
		// target whichever screen is on top.
		GEN.setActivity(this);
		page=new GENpage(this,null,null,null);
		page.getActionBar().hide();
		super.onCreate(savedInstanceState);
		Database.open(GEN.getContext());
		LinearLayout pageLayout=page.getPageLayout();
		pageLayout.setGravity(Gravity.CENTER);
		pageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LogoActivity.this,MainActivity.class);
		    	startActivityForResult(intent,MAIN);
			}
    	});
        pageLayout.setBackgroundResource(android.R.color.background_dark);
		ImageView logo=new ImageView(this);
		logo.setImageResource(R.drawable.tordetia);
		// Logo takes 70% of the shorter window side
		sizeimage=70;
		// Example: 1080 wide by 1920 high with an 80-pixel action bar gives (1080-80)*70/100 = 700
		// pixels. Multiplying before dividing keeps the integer result from losing precision.
		if ( GEN.dataWindowWidth()>GEN.dataWindowHeight() ) {
			sizeimage=(GEN.dataWindowHeight()-page.getActionBar().getHeight())*sizeimage/100;
		}
		else {
			sizeimage=(GEN.dataWindowWidth()-page.getActionBar().getHeight())*sizeimage/100;
		}
		pageLayout.addView(logo,sizeimage,sizeimage);
	   	setContentView(pageLayout);
	}
    
	protected void onResume() {
		GEN.setActivity(this);
		super.onResume();
	}

	protected void onDestroy() {
		Database.close();
		super.onDestroy();
	}
	
	@Override 
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    	GEN.setActivity(this);
		switch( requestCode ) {
		case MAIN:
			if ( resultCode==RESULT_OK)
				this.finish();
			else {
				Intent intent=new Intent(LogoActivity.this,MainActivity.class);
    			startActivityForResult(intent,this.MAIN);
			}
			break;
		}
	}

}
