/*
 * Adapter that binds a list of Notice objects to rows of the peldelia_adapter_notices layout. Each
 * row shows an image and a text line of the form "[time]title", and rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.peldelia.gamelunesdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelia.gamelunesdk.bean.Notice;
import com.peldelia.gamelunesdk.bitmap.BitmapDiskCache;
import com.peldelia.gamelunesdk.bitmap.BitmapDisplayConfig;
import com.peldelia.gamelunesdk.bitmap.ImageLoader;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;

import java.util.List;

public class NoticesAdater extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<Notice> datas;
	
	public NoticesAdater(Context context,List<Notice> datas){
		this.context = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks for an item.
		return datas!=null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag. Only a new row is inflated and
		// has its child views looked up.
		if(convertView!=null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			convertView = mInflater.inflate(ResourceUtils.getLayoutId(context,"peldelia_adapter_notices"), null);
			holder = new ViewHolder();
			holder.peldelia_notices_img = (ImageView)convertView.findViewById(ResourceUtils.getViewId(context, "peldelia_notices_img"));
			holder.peldelia_notices_title = (TextView)convertView.findViewById(ResourceUtils.getViewId(context, "peldelia_notices_title"));
			convertView.setTag(holder);
		}
		Notice notice = datas.get(position);
		
		//加载图片
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		// A fresh display config, a disk cache on SdkConstants.IMAGE_CACHE_DIR and a new loader
		// are built for every bound row. The loader then shows the notice's image in the holder's
		// ImageView.
		BitmapDiskCache diskCache =  new BitmapDiskCache(context,SdkConstants.IMAGE_CACHE_DIR);
		ImageLoader imageLoader = new ImageLoader(context,displayConfig,diskCache);
		imageLoader.display(holder.peldelia_notices_img, notice.getImg());
		
		String time = GLUtils.formatTimestamp(notice.getTime());
		// For example, if formatTimestamp returns "T" and the title is "Sale", the row reads
		// "[T]Sale".
		String text = String.format("[%s]%s", time,notice.getTitle());
		holder.peldelia_notices_title.setText(text);
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView peldelia_notices_img;
		TextView peldelia_notices_title;
	}

}
