package com.jalnetec.app.atlasbook.share;

import com.jalnetec.app.atlasbook.Constant;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageDAOItem;
import com.jalnetec.app.util.Utilities;

import java.util.ArrayList;

/**
 * One place-message box: the inbox (extra "type" 0) or the sent box (type 1), titled by the extra
 * "box_title". Each row shows the sender (inbox) or recipient (sent box) and the place; a tap opens
 * MsgDetailActivity on that message through command 10009 {type, position}.
 */
public class MsgBoxActivity extends BaseActivity {

	private int boxType;

	private ListView msgList;

	private TextView emptyText;

	private ArrayList<PlaceMessageDAOItem> messageList = new ArrayList<PlaceMessageDAOItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.left_right_list);
		boxType = getIntent().getIntExtra("type", 0);
		String title = getIntent().getStringExtra("box_title");
		((TextView) findViewById(R.id.l_r_title_info)).setText(title != null ? title
				: getString(boxType == 1 ? R.string.IDS_SENT : R.string.IDS_INBOX));
		emptyText = (TextView) findViewById(R.id.list_empty_text);
		msgList = (ListView) findViewById(R.id.l_r_list_parent);
		msgList.setEmptyView(emptyText);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UiEngine.getInstance(MsgBoxActivity.this).handleUiCmd(Constant.PlaceMessageCmd.OPEN_PLACE_MSG_DETAIL,
						new Object[] { new Integer(boxType), new Integer(position) }, null);
			}
		});
	}

	/**
	 * The box is read again on every resume, so messages deleted, read or synced meanwhile show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 10007 reads the inbox, 10008 the sent box; status 6 carries the list in result[0].
		UiEngine.getInstance(this).handleUiCmd(boxType == 1 ? 10008 : 10007, null,
				new UiEngine.UiCallBack() {
					@SuppressWarnings("unchecked")
					public void onStatusChanged(int cmd, int status, Object[] result) {
						if (status == STATUS_GET_RESULT) {
							messageList = (ArrayList<PlaceMessageDAOItem>) result[0];
							emptyText.setText(R.string.IDS_NO_MESSAGES);
							msgList.setAdapter(new MsgAdapter(MsgBoxActivity.this));
						}
					}
				});
	}

	/**
	 * Rows of R.layout.placemsg_box_item: read/unread icon (inbox) or sent icon, the other party's
	 * number and the place's address.
	 */
	private class MsgAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		MsgAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return messageList.size();
		}

		public Object getItem(int position) {
			return messageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: mInflater.inflate(R.layout.placemsg_box_item, null);
			PlaceMessageDAOItem item = messageList.get(position);
			ImageView icon = (ImageView) view.findViewById(R.id.msg_icon);
			TextView tel = (TextView) view.findViewById(R.id.msg_tel);
			TextView address = (TextView) view.findViewById(R.id.msg_address);
			if (boxType == 1) {
				icon.setImageResource(R.drawable.share_sent);
				tel.setText(item.getRecipient().getRecipient());
			} else {
				icon.setImageResource(item.isRead() ? R.drawable.read : R.drawable.unread);
				tel.setText(item.getSender().getSenderNumber());
			}
			address.setText(item.getMessage().getPlace() != null ? Utilities
					.parseFormattedAddressWithPlacename(item.getMessage().getPlace()) : "");
			return view;
		}
	}
}
