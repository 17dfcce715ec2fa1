/*
 * Builds a four-tab host whose tabs hold the query, payment, self-service and settings activities,
 * each with a custom indicator of icon, label and background. Each tab's tag is its index as a
 * string, which the change listener parses back to find the indicator, and currentId remembers the
 * previously selected tab so its indicator can be reset to the normal look. On restart the
 * activity finishes itself once if WorkInfo.isNeedFinish is set.
 */
package com.drataro.zytk;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.drataro.global.WorkInfo;

public class MainActivity extends TabActivity{
	
	private View[] tab1;
    private TabHost  mytab;
    private Intent[] intent;
    /**
     * Starts at 0 to match tab 0, which is built in its pressed look below.
     */
    private int currentId=0;
    private String[] text_res;
    private int[] image_res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);

        tab1 = new View[4];  
	    mytab=this.getTabHost();
	    intent = new Intent[4];
	    intent[0] = new Intent(this,IntegratedQuery.class);
	    intent[1] = new Intent(this,ElectronicPayment.class);
	    intent[2]=new Intent(this,SelfService.class);
	    intent[3]=new Intent(this,Setting.class);

	    // Only the first icon is the pressed variant, matching the initial selection of tab 0.
	    image_res = new int[] { R.drawable.integrated_query_pressed, R.drawable.electronic_payment_normal,
	    		R.drawable.self_service_normal, R.drawable.setting_normal};
	    text_res = new String[] { "综合查询","电子支付","自助服务","设置"};
	    
	    for(int i=0;i<4;i++){     	  
	      tab1[i] = LayoutInflater.from(this).inflate(R.layout.tabwidget_self, null);    
	      LinearLayout tabWidgeBackground=(LinearLayout)tab1[i].findViewById(R.id.tab_background);  
          ImageView image=(ImageView)tab1[i].findViewById(R.id.tab_image);  
    	  TextView  text=(TextView)tab1[i].findViewById(R.id.tab_text);   
    	  image.setImageResource(image_res[i]);
    	  text.setText(text_res[i]);
   	      if(i==0){
   		    tabWidgeBackground.setBackgroundResource(R.drawable.tabwidge_background_pressed);  		  
   		    text.setTextColor(Color.rgb(0, 183, 238));
   	      }else {
   		    tabWidgeBackground.setBackgroundResource(R.drawable.tabwidge_background_normal); 
   		    text.setTextColor(Color.rgb(255, 255, 255));
   	      }
   	      // The tag ""+i ("0" to "3") is what onTabChanged receives and parses, so tags must stay
   	      // numeric and equal to the tab's position.
   	      mytab.addTab(mytab.newTabSpec(""+i).setIndicator(tab1[i]).setContent(intent[i]));   
	      }    	     		    			
		
    	
	    mytab.setOnTabChangedListener(new CustomTabHostTabChangeListener()); 	 
	}
	
	private class CustomTabHostTabChangeListener implements  TabHost.OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
			int id = Integer.parseInt(tabId);
		    // The new tab's indicator gets the pressed background, pressed icon and blue text,
		    // then the indicator at currentId is reset to the normal background, icon and white
		    // text.
		    LinearLayout   lay=(LinearLayout)(mytab.getTabWidget().getChildAt(id));
		    lay.setBackgroundResource(R.drawable.tabwidge_background_pressed);
		    ImageView image=(ImageView)lay.findViewById(R.id.tab_image);
	    	TextView  text=(TextView)lay.findViewById(R.id.tab_text);
	    	
	    	if(id==0){
			  image.setImageResource(R.drawable.integrated_query_pressed);
	    	} else if(id==1){
			  image.setImageResource(R.drawable.electronic_payment_pressed);
			}else if(id==2){
			  image.setImageResource(R.drawable.self_service_pressed);
			}else{
			  // Any id other than 0, 1 or 2 gets the settings icon, so this branch serves tab 3.
			  image.setImageResource(R.drawable.setting_pressed);
			}	    	
	    	text.setTextColor(Color.rgb(0, 183, 238)); 
	    	
	    	LinearLayout   lay1=(LinearLayout)(mytab.getTabWidget().getChildAt(currentId));
	    	lay1.setBackgroundResource(R.drawable.tabwidge_background_normal);
	    	image=(ImageView)lay1.findViewById(R.id.tab_image);
	    	TextView  text1=(TextView)lay1.findViewById(R.id.tab_text);
	    	text1.setTextColor(Color.rgb(255, 255, 255));
	    	if(currentId==0){
	    	   image.setImageResource(R.drawable.integrated_query_normal);	    		
		    }else if(currentId==1)	{
		    	image.setImageResource(R.drawable.electronic_payment_normal);	    		
		    }else if(currentId==2){
		    	image.setImageResource(R.drawable.self_service_normal);
		    }else
		    {
			    image.setImageResource(R.drawable.setting_normal);
		    }
	    	// Recorded last so the next change resets this tab; switching from tab 0 to 2
	    	// highlights tab 2, resets tab 0 and leaves currentId at 2.
	    	currentId = Integer.parseInt(tabId);
		}			
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(WorkInfo.isNeedFinish){
			// The flag is cleared right after finishing, so only the restart that sees it set ends
			// the activity.
			this.finish();
			WorkInfo.isNeedFinish = false;
		}
	}
}
