/*
 * Builds the popup view shown for a selected map item. The constructor inflates a caller-given
 * layout into an inner LinearLayout and looks up the title, description and close views by the ids
 * passed in. setData later fills those views from an OverlayItem. The close button and setData
 * both act on the inner layout's visibility: the button hides it and setData shows it again.
 */
package es.privitor.libraries.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class AtlBalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;

	public AtlBalloonOverlayView(Context context, int balloonBottomOffset, int id_ballon, int id_title, int id_description, int id_close) {
		super(context);

		// The bottom padding lifts the balloon content by balloonBottomOffset pixels, with 10
		// pixels of padding on each side.
		setPadding(10,0,10,balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		try{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(id_ballon, layout);

			title = (TextView) v.findViewById(id_title);
			snippet = (TextView) v.findViewById(id_description);
			ImageView close=(ImageView)v.findViewById(id_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					layout.setVisibility(View.GONE);
				}
			});
		}catch(Exception e){
			// If inflation or any view lookup throws, the constructor does not fail; the inner
			// layout just starts hidden.
			layout.setVisibility(View.GONE);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets/replaces the details of the currently selected overlay item. 
	 * @param item
	 */
	public void setData(Item item) {
		// Showing the layout here undoes an earlier tap on the close button, so a newly selected
		// item appears again.
		layout.setVisibility(VISIBLE);
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}
	}

}
