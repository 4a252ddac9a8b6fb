/*
 * Binds a list of RingInfo ringtones to the rows of a list view. Each row shows the title, singer,
 * validity, a default-ring marker, a cover image and a preview button, and only one row at a time
 * can expand to show an operation panel. The panel's buttons either start a preview through
 * MediaPlayerM or run blocking api calls on worker threads that set, append or delete a ring.
 * Setting and appending first offer to cancel an active scene ring when qjinfo reports one. The
 * workers report back through the application's sendEmptyMessage with a success flag and show
 * toasts through a temporary Looper. The shared state is the data list mSelfData and the
 * expanded-row fields, which getView reapplies on every recycled row.
 */
package com.zenvidor.qjcl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.activity.UserLoginActivity;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.RingInfo;
import com.zenvidor.qjcl.media.MediaPlayerM;
import com.zenvidor.qjcl.widget.RemoteImageView;
import com.zenvidor.qjcl.widget.RingListView;

import java.util.List;
import java.util.Map;

/**
 * The constructor needs the hosting activity for dialogs, toasts, runOnUiThread and the login
 * screen, plus the layout id used for every row.
 */
public class RingListAdapter extends BaseAdapter  {
    /**
     * Owner of every AlertDialog and Toast here, and the target of runOnUiThread when workers
     * change mSelfData.
     */
    private Activity myact;
    /**
     * Layout resource inflated once for each new row view; it stays -1 only until the constructor
     * assigns it.
     */
    private int mResource = -1;
    /**
     * Backs getCount, getItem and getView. It is replaced by setData or after a scene-ring cancel,
     * and its entries' mr flags are changed in place by the set and append actions.
     */
    private List<RingInfo> mSelfData = null;
    private LayoutInflater mLayoutInflater;
    /**
     * Handed with the row position to RemoteImageView.setImageUrl for each bound row.
     */
    private RingListView listview;
    /**
     * Read once from the user cache at construction, and then passed to every api call this
     * adapter makes.
     */
    private String userphone;
    /**
     * Static, so all instances share one bitmap, and each construction decodes the drawable again
     * and replaces it.
     */
    static   Bitmap mDefaultCoverBitmap ;
    /**
     * These belong to this adapter. selectindex is the expanded row's position, with -1 meaning
     * none. selectv1 and selectv2 are that row's arrow and panel views.
     */
    int selectindex=-1;
    View selectv1,selectv2;
    /**
     * The context argument is used only to get the LayoutInflater. The activity's resources supply
     * the default cover bitmap.
     */
    public RingListAdapter(RingListView listView,Activity myact,Context context, List<RingInfo> data, int resouce) {
    	this.listview=listView;
    	this.myact=myact;
        mSelfData = data;
        mResource = resouce;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDefaultCoverBitmap =BitmapFactory.decodeResource(myact.getResources(),R.drawable.icon_set_cl);
        userphone=ImusicApplication.getInstance().getUserCache().getTelphone();
    }

    @Override
    public int getCount() {
    	// The list must be non-null, because the size is read directly.
    	return mSelfData.size();
    }

    public Object getItem(int position) {
        return mSelfData.get(position);
    }

    /**
     * The key is turned into a string before lookup, so a null key throws before the list is
     * touched.
     */
    public String get(int position, Object key) {
        // 列表项是 RingInfo，按属性名取值
        return mSelfData.get(position).get(key.toString());
    }

    /**
     * The position doubles as the id. After a delete, later rows therefore take new ids.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Every call rebinds all row content and recreates all listeners, because a recycled
     * convertView still carries the previous position's state. Each listener captures index, the
     * position at bind time, and later reads mSelfData at that index.
     */
    public View getView(final int position,  View convertView,  ViewGroup parent) {
    	   final int index=position;
    	   // A new view is inflated only when there is no recycled view to reuse.
    	   if (convertView == null) {
               convertView = mLayoutInflater.inflate(mResource, null);
               
           }
           // Rows alternate backgrounds by parity: positions 0, 2, 4 get list_click_style, and
           // positions 1, 3, 5 get list_click_style2.
           if(index%2==0){
        	   convertView.setBackgroundResource(R.drawable.list_click_style);
           }else{
        	   convertView.setBackgroundResource(R.drawable.list_click_style2);
           }
           
           
           final RingInfo item=mSelfData.get(position);
           TextView vTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
           TextView vText = (TextView) convertView.findViewById(R.id.ItemText);
           TextView vText3 = (TextView) convertView.findViewById(R.id.ItemText3);
           // Names longer than 12 characters are cut to their first 10 plus an ellipsis. A
           // 15-character name shows 10 characters and "...", while a name of 11 or 12 characters
           // is shown whole.
           if(item.getRingname().length()>12){
        	   vTitle.setText(item.getRingname().substring(0, 10)+"...");
           }else{
        	   vTitle.setText(item.getRingname());
           }
           vText.setText(item.getSinger());
            vText3.setText("有效期:"+item.getUsefullife());
            ImageView myImgmr=(ImageView)convertView.findViewById(R.id.mr);
            // Only the exact string "1" shows the default marker. "0", any other value or null
            // hides it.
            if("1".equals(item.getMr())){
            	myImgmr.setVisibility(View.VISIBLE);
            }else{
            	myImgmr.setVisibility(View.GONE);
            }
           
            // The default icon is set before the load is requested. A bitmap already in the
            // application's image cache then replaces it at once; otherwise the default is set
            // again.
            RemoteImageView myImg = (RemoteImageView) convertView.findViewById(R.id.logo);
            myImg.setDefaultImage(R.drawable.icon);
            myImg.setImageUrl(item.getImage(),index,listview);
            Bitmap bmp=ImusicApplication.getInstance().getImageCache().get(mSelfData.get(position).getImage());
            if(bmp==null){
            	myImg.setDefaultImage(R.drawable.icon);
            }else{
            	myImg.setImageBitmap(bmp);
            }
           
      
            TextView st = (TextView) convertView.findViewById(R.id.ring_test);
            // Both branches set the text, because a recycled view may still show the label from
            // another row. The row whose index equals MediaPlayerM.runindex gets the stop label.
            if(MediaPlayerM.runindex==index){
            	st.setEnabled(true);
            	st.setText("停止");
            }else{
            	st.setEnabled(true);
            	st.setText("试听");
            }
            // The tag stores this row's position, matching the index into mSelfData.
            convertView.setTag(position);//item中的位置对应对应数据的索引
            
            // Reapplies the expanded state. Any row not at selectindex is collapsed, since its
            // view may have been expanded for another position. The selected row stores its
            // current views in selectv1 and selectv2, so a later collapse acts on the views now on
            // screen.
            if(selectindex!=position){
            	 View layoutrow=convertView.findViewById(R.id.set_arrow);
             	 layoutrow.setVisibility(View.GONE);
             	 View layout=convertView.findViewById(R.id.operate_layout);
                  layout.setVisibility(View.GONE);
            }
            else{
            	 View layoutrow=convertView.findViewById(R.id.set_arrow);
             	 layoutrow.setVisibility(View.VISIBLE);
             	 View layout=convertView.findViewById(R.id.operate_layout);
                 layout.setVisibility(View.VISIBLE);
                 selectv1=layoutrow;
                 selectv2=layout;
            }
           //试听
           final View vtest=convertView.findViewById(R.id.ring_test);
            // The button's current label decides the action. On the preview label it shows a wait
            // label, disables itself and starts playback; on any other label it resets to the
            // preview label and stops playback.
            vtest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("试听:" + index);
                    RingInfo item = mSelfData.get(index);
                    if(((TextView)v).getText().equals("试听")){
                    	
                    	((TextView)v).setText("稍后...");
                    	((TextView)v).setEnabled(false);
                    	// Stops whatever is playing before passing this row's code, url, button
                    	// and index to ringPlay.
                    	MediaPlayerM.stopMediaPlay();
                    	MediaPlayerM.ringPlay(myact.getApplicationContext(), (TextView)v,item.getRingcode(),item.getRingurl(),index);
                    }else{
                    	((TextView)v).setText("试听");
                    	MediaPlayerM.stopMediaPlay();
                    }
                }
            });
          //设置
          final View  vset= convertView.findViewById(R.id.ring_set);  
          // Sets this row as the default ring. If qjinfo is non-null and its first element is not
          // "0", a scene ring is active and a confirm dialog comes first. Confirming only cancels
          // the scene ring; the ring itself is not set until the button is tapped again.
          vset.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  System.out.println("设置:" + index);
                  // A null qjinfo, or a first element of "0", leads straight to the set branch.
                  if(ImusicApplication.qjinfo!=null&&!ImusicApplication.qjinfo[0].equals("0")){
                  	//有情景彩铃
                  	 AlertDialog.Builder builder = new AlertDialog.Builder(myact);
                 	   builder.setIcon(R.drawable.icon);
                 	   builder.setMessage("当前设置了情景彩铃是否要取消？");
                 	   builder.setTitle("提示");
                 	   builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                        	  // The progress dialog opens on the UI thread before the worker
                        	  // starts. The worker's sendEmptyMessage calls report the outcome
                        	  // with true or false.
                        	  ImusicApplication.getInstance().showProgressDialog(myact, vset);
                         	 new Thread(new Runnable(){
                					@Override
                					public void run() {
                		            	    
                		            	     // Toast.makeText on a thread without a Looper throws,
                		            	     // so this worker prepares one before any toast is
                		            	     // made.
                		            	     Looper.prepare();
                		        		     // A blocking network call, which is why it runs on
                		        		     // this worker and not the UI thread.
                		        		     if(ImusicGetApiImpl.delUserRingSet(userphone)){
                		        		    	 Toast.makeText(myact, "取消情景彩铃成功！", Toast.LENGTH_SHORT).show(); 
                		        		  
                		        		    	 // After a successful cancel, the scene state is
                		        		    	 // cleared and the library is reloaded. The adapter
                		        		    	 // then switches to the application's refreshed list,
                		        		    	 // on the main thread that reads it.
                		        		    	 ImusicApplication.qjinfo=null;//清空
                		        		    	 ImusicGetApiImpl.getUserLibrary(userphone);
                		        		    	 myact.runOnUiThread(new Runnable(){
                		        		    	 	public void run() {
                		        		    	 		mSelfData=ImusicApplication.mylist;
                		        		    	 	}
                		        		    	 });
                		        		    	 ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, true);
                		        			    
                		        			 }else{
                		        				
                		        				 ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, false);
                		        				 // When isErrorKey reports a bad login, the user sees
                		        				 // the relogin message and is sent to the login
                		        				 // screen instead of the plain failure toast.
                		        				 if(ImusicApplication.isErrorKey()){
                		        					 Toast.makeText(myact, R.string.loginrep, Toast.LENGTH_SHORT).show();
                		        					 UserLoginActivity.launch(myact);
                		        				 }else{
                		        					 Toast.makeText(myact, "取消情景彩铃失败！", Toast.LENGTH_SHORT).show();
                		        				 }
                		        			 }
                		        		     // loop() runs the toasts queued above and returns, since
                		        		     // the looper is quit first.
                		        		     Looper.myLooper().quitSafely();
                		        		     Looper.loop();
                				        }
                				}).start();
                         }
                      });
                 	// Closing the dialog leaves the scene ring and the default ring untouched.
                 	builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
                 		public void onClick(DialogInterface dialog, int which) {
                 			dialog.dismiss();
                 		}
                 	});
                 	
                 	builder.create().show();
                  }else{
                  	//设置默认彩铃
                  	 ImusicApplication.getInstance().showProgressDialog(myact, vset);
                      new Thread(new Runnable(){
                    		@Override
                  			public void run() {
                    	    
                    	     // A Looper is prepared here for the same reason as in the cancel
                    	     // worker, since the toasts below are made on this thread.
                    	     Looper.prepare();
                             // The item is read again by the captured index when the worker runs.
                             RingInfo item = mSelfData.get(index);
                            
                    	     // The ring code is trimmed before the call. On success only the
                    	     // tapped row is marked "1" and every other row "0"; for three rows
                    	     // and index 1 the marks become 0, 1, 0.
                    	     if(ImusicGetApiImpl.setRing(userphone, item.getRingcode().trim())){
                    	    	 Toast.makeText(myact, "设置默认铃音成功！", Toast.LENGTH_SHORT).show(); 
                    	    	 for(int i=0;i<mSelfData.size();i++){
                    	    		 RingInfo ttmp=mSelfData.get(i);
                    	    		 if(i!=index){
                    	    			 ttmp.setMr("0");
                                     }else{
                                    	 ttmp.setMr("1");
                                     }
                    	    	 }
                    	    	
                             	// Sent after the marks are updated, so a refresh from this message
                             	// already sees the new default.
                             	ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, true);
                    		    
                    		 }else{
                    			
                    			ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, false);
                    		    if(ImusicApplication.isErrorKey()){
                				  	Toast.makeText(myact, R.string.loginrep, Toast.LENGTH_SHORT).show();
                				  	UserLoginActivity.launch(myact);
                		    	}else{
                				  	Toast.makeText(myact, "设置默认铃音失败！", Toast.LENGTH_SHORT).show();
                    		    }
                    		
                    		 }
                    		 Looper.myLooper().quitSafely();
                    		 Looper.loop();
                  		}
                  	}).start();
                  }
              }
          });
             
            //追加设置
            final View vget= convertView.findViewById(R.id.ring_get);  
            // Appends this row as another default ring. The scene-ring check and cancel dialog
            // match the set action, and confirming again only cancels.
            vget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("追加设置:" + index);
                    if(ImusicApplication.qjinfo!=null&&!ImusicApplication.qjinfo[0].equals("0")){
                    	//有情景彩铃
                    	 AlertDialog.Builder builder = new AlertDialog.Builder(myact);
                   	   builder.setIcon(R.drawable.icon);
                   	   builder.setMessage("当前设置了情景彩铃是否要取消？");
                   	   builder.setTitle("提示");
                   	   builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                          	  // Shows progress anchored to the append button before the cancel
                          	  // worker starts.
                          	  ImusicApplication.getInstance().showProgressDialog(myact, vget);
                           	 new Thread(new Runnable(){
                  					@Override
                  					public void run() {
                  		            	    
                  		            	     Looper.prepare();
                  		        		     // Cancels the scene ring only; on success the
                  		        		     // application list is reloaded and becomes this
                  		        		     // adapter's data on the UI thread.
                  		        		     if(ImusicGetApiImpl.delUserRingSet(userphone)){
                  		        		    	 Toast.makeText(myact, "取消情景彩铃成功！", Toast.LENGTH_SHORT).show(); 
                  		        		  
                  		        		    	 ImusicApplication.qjinfo=null;//清空
                  		        		    	 ImusicGetApiImpl.getUserLibrary(userphone);
                  		        		    	 myact.runOnUiThread(new Runnable(){
                  		        		    	 	public void run() {
                  		        		    	 		mSelfData=ImusicApplication.mylist;
                  		        		    	 	}
                  		        		    	 });
                  		        		    	 ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, true);
                  		        			    
                  		        			 }else{
                  		        				
                  		        				 ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, false);
                  		        				 if(ImusicApplication.isErrorKey()){
                  		        					 Toast.makeText(myact, R.string.loginrep, Toast.LENGTH_SHORT).show();
                  		        					 UserLoginActivity.launch(myact);
                  		        				 }else{
                  		        					 Toast.makeText(myact, "取消情景彩铃失败！", Toast.LENGTH_SHORT).show();
                  		        				 }
                  		        			 }
                  		        		     Looper.myLooper().quitSafely();
                  		        		     Looper.loop();
                  				        }
                  				}).start();
                           }
                        });
                   	builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
                   		public void onClick(DialogInterface dialog, int which) {
                   			dialog.dismiss();
                   		}
                   	});
                   	
                   	builder.create().show();
                    }else{
                    // The direct append path, taken when no scene ring is active.
                    ImusicApplication.getInstance().showProgressDialog(myact, vget);
                    new Thread(new Runnable(){
                		@Override
              			public void run() {
                	    
                	     Looper.prepare();
                         RingInfo item = mSelfData.get(index);
                        
                	     // Uses setRingAdd with the trimmed code. On success only this item is
                	     // marked "1" and the other marks stay, so several rows can show the
                	     // default marker.
                	     if(ImusicGetApiImpl.setRingAdd(userphone, item.getRingcode().trim())){
                	    	 Toast.makeText(myact, "追加默认铃音成功！", Toast.LENGTH_SHORT).show(); 
                	    
                	    	 item.setMr("1");
                             ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, true);
                		    
                		 }else{
                			
                			 // Failure is reported first. The relogin check then chooses between
                			 // the login screen and the append failure toast.
                			 ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, false);
                		     if(ImusicApplication.isErrorKey()){
              				  	Toast.makeText(myact, R.string.loginrep, Toast.LENGTH_SHORT).show();
              				  	UserLoginActivity.launch(myact);
                		     }else{
              				  	Toast.makeText(myact, "追加默认铃音失败！", Toast.LENGTH_SHORT).show();
                		     }
                		
                		 }
                		 Looper.myLooper().quitSafely();
                		 Looper.loop();
              		}
              	}).start();
                    }
                }
            });
  //删除铃音
   final View vdel= convertView.findViewById(R.id.ring_del);  
           // Deletes this row's ring after a confirmation naming it. The item is captured when the
           // button is tapped, so the code sent is that row's code even if the list changes while
           // the dialog is open.
           vdel.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   System.out.println("删除铃音:" + index);
                   final RingInfo item = mSelfData.get(index);
                   AlertDialog.Builder alertDialog = new AlertDialog.Builder(myact);   
                   alertDialog.setTitle(R.string.deletering); 
                   alertDialog.setIcon(R.drawable.icon);  
                   alertDialog.setMessage("您确定删除《"+item.getRingname()+"》么？");  
                   alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {     
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {
                        	// Shows progress anchored to the delete button before the worker calls
                        	// delRing.
                        	ImusicApplication.getInstance().showProgressDialog(myact, vdel);
                         	new Thread(new Runnable(){
              					@Override
              					public void run() {
              		            	    
              		            	     Looper.prepare();
              		            	     String tonecode = item.getRingcode();
              		        		     // Removes the ring on the server, keyed by this row's
              		        		     // ring code.
              		        		     boolean b=ImusicGetApiImpl.delRing(userphone, tonecode);
              		        		     if(b){
              		        			    Toast.makeText(myact, R.string.deleteringSuc, Toast.LENGTH_SHORT).show(); 
              		        			    // The list entry at the bind-time index is removed on
              		        			    // the UI thread, where getView reads the list.
              		        			    myact.runOnUiThread(new Runnable(){
              		        			    	public void run() {
              		        			    		mSelfData.remove(index);
              		        			    	}
              		        			    });
              		        			    
              		        			    ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, true);
              		        			    // Playback is stopped after a successful delete,
              		        			    // whichever row was playing.
              		        			    MediaPlayerM.stopMediaPlay();
              		        			 }else{
              		        				ImusicApplication.getInstance().sendEmptyMessage(RingListAdapter.this, 0, false);
              		        				if(ImusicApplication.isErrorKey()){
              		        					Toast.makeText(myact, R.string.loginrep, Toast.LENGTH_SHORT).show();
              		        					UserLoginActivity.launch(myact);
              		        				}else{
              		        					Toast.makeText(myact, R.string.deleteringFai, Toast.LENGTH_SHORT).show();
              		        				}
              		        			 }
              		        		     Looper.myLooper().quitSafely();
              		        		     Looper.loop();
              				        }
              				}).start();
                          }  
                    });  
                   // The handler is empty; the dialog still closes, as AlertDialog buttons dismiss
                   // it by default.
                   alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {    
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {   
                        }
                   });  
                   alertDialog.create();  
                   alertDialog.show(); 
               }
           });
           View voperate= convertView.findViewById(R.id.operate_layout);
           // Giving the panel its own click listener makes it consume taps, so taps on the open
           // panel do not reach the row listener and collapse it.
           voperate.setOnClickListener(new View.OnClickListener() {   
               public void onClick(View v) {
                   System.out.println("下面的控制台:" + index);
               }
           });
           // Toggles the expansion and refreshes the preview label. With nothing open, this row
           // opens. Tapping the open row closes it and resets selectindex to -1. Tapping another
           // row hides the stored views and shows this one; for example, with row 2 open, tapping
           // row 5 hides row 2 and sets selectindex to 5.
           convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   System.out.println("点击了第几个listitem:" + index);
                   View layoutrow=v.findViewById(R.id.set_arrow);
                   layoutrow.setVisibility(View.VISIBLE);
                   View layout=v.findViewById(R.id.operate_layout);
                   layout.setVisibility(View.VISIBLE);
                   TextView st = (TextView) v.findViewById(R.id.ring_test);
                   if(MediaPlayerM.runindex==index){
                   	st.setEnabled(true);
                   	st.setText("停止");
                   }else{
                   	st.setEnabled(true);
                   	st.setText("试听");
                   }
                   if(selectindex==-1){
                	   //第一次进行点击
                	   selectindex=index;
                	   selectv1=layoutrow;
                	   selectv2=layout;
                   }else{
                	   if(selectindex==index){
                		   //同一行reset
                		   selectindex=-1;
                		   layoutrow.setVisibility(View.GONE);
                           layout.setVisibility(View.GONE);
                	   }else{
                		   selectindex=index;
                		   selectv1.setVisibility(View.GONE);
                		   selectv2.setVisibility(View.GONE);
                		   selectv1=layoutrow;
                    	   selectv2=layout;
                    	   selectv1.setVisibility(View.VISIBLE);
                    	   selectv2.setVisibility(View.VISIBLE);
                	   }
                   }
               }
           });
           
        return convertView;
    }

    /**
     * Writes the map value for the key from as text when the view is a TextView, and an empty
     * string when the value is null. Any other view type is left unchanged.
     */
    private void bindView(View view, Map<String,?> item, String from) {
        Object data = item.get(from);
        if (view instanceof TextView) {
            ((TextView) view).setText(data == null ? "" : data.toString());
        }
    }
    
    /**
     * Only swaps the list reference, without calling notifyDataSetChanged. The list shows the new
     * data on its next refresh, while the expansion fields keep their old values.
     */
    public void setData(List<RingInfo> mSelfData) {
		this.mSelfData = mSelfData;
	}
  
}
