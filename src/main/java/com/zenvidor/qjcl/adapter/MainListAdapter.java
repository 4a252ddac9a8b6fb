/*
 * Adapts a list of QJRingTypeInfo rows to a ListView. The constructor decodes a default cover and
 * eight row icons into static bitmaps. getView builds or reuses each row: it marks the row whose
 * scenario is active in ImusicApplication.qjinfo, alternates backgrounds, picks an icon by
 * position and binds title and text. A row click maps its position to a type number, and
 * gotoQjRing stores that number in ImusicApplication.QJCLTYPE and opens QJRingListActivity.
 * setViewImage loads a bitmap from a URL on a background task and falls back to the default cover
 * on URL or I/O errors.
 */
package com.zenvidor.qjcl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.activity.QJRingListActivity;
import com.zenvidor.qjcl.api.entity.QJRingTypeInfo;
import com.zenvidor.qjcl.media.MyStreamingMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MainListAdapter extends BaseAdapter {
	
	private List<QJRingTypeInfo> mSelfData;
	
	private LayoutInflater mLayoutInflater;
	
	private int mResource; 
	
	static int selectindex=-1;
	
	/**
	 * Row position of the active scenario, or -1 when none is active; it is static, so it is
	 * shared by all instances and rewritten on every getView call.
	 */
	static int qjdoing=-1;
	
	 // 缺省专辑封面图
	 static Bitmap mDefaultCoverBitmap;
	 
	 static MyStreamingMediaPlayer audioStreamer;
	 
	 static View selectv2;
	 
	 private Activity myact;
	 
	 static View selectv1;
	 
	 static Bitmap logo1;
	 static Bitmap logo2;
	 static Bitmap logo3;
	 static Bitmap logo4;
	 static Bitmap logo5;
	 static Bitmap logo6;
	 static Bitmap logo7;
	 static Bitmap logo8;
	 
	 public MainListAdapter(Activity myact,Context context,List<QJRingTypeInfo> data,
								int resouce){
		this.myact=myact;
		this.mSelfData=data;
		this.mResource=resouce;
		this.mLayoutInflater = 
			(LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		// These statics are decoded again on each construction and replace the bitmaps from any
		// earlier instance; ImageDownloadTask also falls back to mDefaultCoverBitmap.
		mDefaultCoverBitmap = BitmapFactory.decodeResource(
				myact.getResources(), R.drawable.icon_set_cl);   //默认 
		
		// The logo numbers do not follow row order: getView gives row 1 logo8 and rows 2 to 7
		// logo2 to logo7.
		logo1=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_kh);
		logo2=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_kc);
		logo3=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_xx);
		logo4=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_xz);
		logo5=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_cf);
		logo6=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_xb);
		logo7=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_my);
		logo8=BitmapFactory.decodeResource(myact.getResources(), R.drawable.qj_sk);

	 }

	@Override
	public int getCount() {
		return mSelfData.size();
	}

	@Override
	public Object getItem(int position) {
		return mSelfData.get(position);
	}
	
	// 获取列表项指定属性的值, 需要知道属性名
	public String get(int position, Object key) {
		// The item is a QJRingTypeInfo, whose public fields are the property names.
		try {
			// Any lookup failure, such as a key that names no public field or a null field value,
			// is rethrown as IllegalArgumentException carrying the key text.
			return QJRingTypeInfo.class.getField(key.toString()).get(getItem(position)).toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(key.toString(), e);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final int index=position;
		 // Rows are recycled, so the marker visibility, background, logo, tag and listener are all
		 // set again below; hiding the marker first stops a reused row from keeping an old marker.
		 if (convertView == null) {
			 convertView = mLayoutInflater.inflate(mResource, null);
	     }
		QJRingTypeInfo self = mSelfData.get(position);
		
		ImageView doing=(ImageView) convertView.findViewById(R.id.doing);
		doing.setVisibility(View.GONE);
		// A null qjinfo or a first element of "0" means no active scenario; otherwise element 2
		// holds the type code, and a code not listed below leaves qjdoing at its previous value.
		if(ImusicApplication.qjinfo==null || ImusicApplication.qjinfo[0].equals("0"))
		{
			qjdoing=-1;
		}else
		{
			String type=ImusicApplication.qjinfo[2];
			if(type.equals("0"))
			{
				qjdoing=0;
			}
			else if(type.equals("8"))
			{
				qjdoing=1;
			}
			else if(type.equals("6"))
			{
				// Type codes map to list rows as follows: "0"→0, "8"→1, "6"→2, "5"→3, "2"→4,
				// "1"→5, "3"→6, "4"→7. Each qjdoing value is a row position, not a type code.
				qjdoing=2;
			}
			else if(type.equals("5"))
			{
				qjdoing=3;
			}
			else if(type.equals("2"))
			{
				qjdoing=4;
			}
			else if(type.equals("1"))
			{
				qjdoing=5;
			}
			else if(type.equals("3"))
			{
				qjdoing=6;
			}
			else if(type.equals("4"))
			{
				qjdoing=7;
			}
		}
		// Example: qjinfo[2] equal to "8" sets qjdoing to 1, so only the second row shows the
		// marker.
		if(position == qjdoing)  //当前正在使用的情景显示标记
		{
				doing.setVisibility(View.VISIBLE);
		}
	   ImageView logo=(ImageView)convertView.findViewById(R.id.logo);
	   // Even positions use list_click_style and odd positions use list_click_style2.
	   if(position%2==0)  //奇偶行使用不同背景
	   {
	   	convertView.setBackgroundResource(R.drawable.list_click_style);
	   }else
	   {
	   	convertView.setBackgroundResource(R.drawable.list_click_style2);
	   }
	   
	   // Positions above 7 get no setImageBitmap call, so a recycled view keeps whatever image it
	   // showed before.
	   if(index==0)
	   	logo.setImageBitmap(logo1);
	   else
	   if(index==1)
		   logo.setImageBitmap(logo8);
	   else
	   if(index==2)
		   logo.setImageBitmap(logo2);
	   else
	   if(index==3)
		   logo.setImageBitmap(logo3);
	   else
	   if(index==4)
		   logo.setImageBitmap(logo4);
	   else
	   if(index==5)
		   logo.setImageBitmap(logo5);
	   else
	   if(index==6)
		   logo.setImageBitmap(logo6);
	   else
	   if(index==7)
		   logo.setImageBitmap(logo7);
	   TextView vTitle =(TextView) convertView.findViewById(R.id.ItemTitle);
	   TextView vText =(TextView) convertView.findViewById(R.id.ItemText);
	   vTitle.setText( self.ItemTitle);
	   vText.setText( self.ItemText);
		
	   convertView.setTag(position);//存储索引
	   //设置一个事件
	   convertView.setOnClickListener(new View.OnClickListener() {
		
	   @Override
	   public void onClick(View v) {
			
		   	System.out.println("点击了第几个listitem:"+index);
		   	// Row 0 maps to type 0, row 1 to type 7, and rows 2 to 7 to their position minus one.
		   	// For example, tapping row 3 opens type 2, and any position above 7 stays 0.
		   	int qjindex=0;
		   	 if(index==0)
			   {
				   qjindex=0;
			   }
			   else if(index==1)
			   {
				   qjindex=7;
			   }
			   else if(index==2)
			   {
				   qjindex=1;
			   }
			   else if(index==3)
			   {
				   qjindex=2;
			   }
			   else if(index==4)
			   {
				    qjindex=3;
			   }
			   else if(index==5)
			   {
				   qjindex=4;
			   }
			   else if(index==6)
			   {
				   qjindex=5;
			   }
			   else if(index==7)
			   {
				   qjindex=6;
			   }
		   	 
		    gotoQjRing(qjindex);
		}
		});
	  
	   return convertView;
	}

	
	public  void gotoQjRing(int type)
	{
		// The type is stored both in the application static and in the "qjcltype" extra before the
		// activity starts.
		ImusicApplication.QJCLTYPE=type;

		Intent intent = new Intent(myact.getApplicationContext(),QJRingListActivity.class);
		
 	 	intent.putExtra("qjcltype", type);

		myact.startActivity(intent);
	}
	
	public void setViewImage(ImageView v, String value) {
	     
	     // The URL and the target view travel as untyped params, in that order, and doInBackground
	     // casts them back.
	     new ImageDownloadTask().execute(value, v);
	    
	    }
	// AsyncTask 子类 用于下载图片并设置到 ImageView
	private class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {

		private ImageView imageView = null;
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bmp=null;
			// The view is kept in a field because onPostExecute receives only the bitmap.
			this.imageView = (ImageView) params[1];
			try {
				InputStream in = new URL((String) params[0]).openStream();
				try {
					// decodeStream can return null for data it cannot decode, and that null is
					// passed on as is. Only URL and I/O errors fall back to the default cover.
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (MalformedURLException e) {
				bmp=mDefaultCoverBitmap;
				e.printStackTrace();
			} catch (IOException e) {
				bmp=mDefaultCoverBitmap;
				e.printStackTrace();
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// This runs on the UI thread, so the view can be changed here, and a null result
			// clears the image.
			imageView.setImageBitmap(result);
		}
		
		/**
		 * 缩放图片
		 * @param  myBitmap -原始图片 
		 * @param  maxWidth - 目标图片宽
		 * @param  maxHeight - 目标图片高
		 * @return - 缩放后的目标图片，缩放失败时返回原始图片
		 */
		public Bitmap zoomBitmapYY(Bitmap myBitmap, int maxWidth, int maxHeight) {

			    if (myBitmap == null) {
			        return null;
			    }
			    Bitmap myNewBitmap=myBitmap;
			    try
			    {
			        int myRealWidth = myBitmap.getWidth();
			        int myRealHeight = myBitmap.getHeight();
			 
			        // Each axis is scaled on its own, so the aspect ratio is not kept. For
			        // example, 200x100 scaled to 100x100 gives factors 0.5 and 1.0.
			        float scaleWidht = ((float) maxWidth / myRealWidth);
			        float scaleHeight = ((float) maxHeight / myRealHeight);
			        Matrix m = new Matrix();
			        m.postScale(scaleWidht, scaleHeight);  //缩小比例
			        myNewBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myRealWidth,
			                myRealHeight, m, true);
			        // createBitmap 可能直接返回原图，此时不能回收
			        if ((myBitmap != null) && (myNewBitmap != myBitmap) && (!myBitmap.isRecycled())) {
			            myBitmap.recycle();
			        }
			     
			    }catch(Exception e) {
			        e.printStackTrace();
			                    
			    }
			    if (myNewBitmap == null) {
			        return null;
			    } 
			    return myNewBitmap;

			}
			
			
	}
	
	   private void bindView(View view, Map<String, ?> item, String from) {
	   	   // A missing key or null value shows as empty text, and views that are not TextViews are
	   	   // left untouched.
	   	   Object data = item.get(from);
	   		// 对TextView设置文字
	   		if (view instanceof TextView) {
	   			((TextView) view).setText(data == null ? "" : data.toString());
	   		}
	   	}


	
}
