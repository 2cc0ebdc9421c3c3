/*
 * Lists the user's devices. Each row shows a device name with link or de-link controls and reports
 * taps through the ILinkDevices callback, passing the device and its position. A row is drawn in
 * one of three states: the device this app runs on, another device that is linked, or another
 * device that is not. The state is chosen by comparing the device id with Utils.getDeviceID and by
 * isLinked. Rows are recycled, so each state sets the visibility of the controls it relies on.
 */
package com.quavidor.shakti.ui.mylinkeddevices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Device;
import com.quavidor.shakti.ui.interfaces.ILinkDevices;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class LinkedDevicesAdapter extends BaseAdapter {

    private Context             context;
    private ILinkDevices        mLinkDevices;
    private ArrayList<Device>   linkedDeviceList;

    private static class ViewHolder {

        AnyFontTextView mLinkDeviceTxt;
        AnyFontTextView mDeLinkDeviceTxt;
        AnyFontTextView mThisDevice;
        ImageView mImgTick;
    }

    public LinkedDevicesAdapter(Context context, ArrayList<Device> linkedDeviceList, ILinkDevices iLinkDevices) {
        this.context = context;
        this.linkedDeviceList = linkedDeviceList;
        this.mLinkDevices = iLinkDevices;
    }

    @Override
    public int getCount() {
        return linkedDeviceList == null ? 0 : linkedDeviceList.size();
    }

    @Override
    public Object getItem(int i) {
        return linkedDeviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled as a list item, so taps reach only the link and de-link texts and
        // never the row itself.
        return false;
    }

    @Override
    public View getView(final int position, View conertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (conertView == null) {

            // Inflating without a parent means the root's layout_ attributes from the XML are not
            // applied.
            conertView = LayoutInflater.from(this.context).inflate(R.layout.item_link_devices, null);
            viewHolder = new ViewHolder();

            viewHolder.mLinkDeviceTxt = (AnyFontTextView) conertView.findViewById(R.id.txt_link_device);
            viewHolder.mDeLinkDeviceTxt = (AnyFontTextView) conertView.findViewById(R.id.txt_delink_device);
            viewHolder.mThisDevice = (AnyFontTextView) conertView.findViewById(R.id.txt_this_device);
            viewHolder.mImgTick = (ImageView) conertView.findViewById(R.id.img_tick);
            conertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) conertView.getTag();
        }
        // The name view is not kept in the holder, so it is looked up again on every bind.
        final AnyFontTextView deviceTxt = (AnyFontTextView) conertView.findViewById(R.id.txt_device_name);

        // Listeners are set again on each bind so a recycled row reports its new position rather
        // than the one it was built for.
        viewHolder.mLinkDeviceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLinkDevices.linkDevice(linkedDeviceList.get(position), position);
            }
        });

        viewHolder.mDeLinkDeviceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLinkDevices.deLinkDevice(linkedDeviceList.get(position), position);
            }
        });

        deviceTxt.setText(linkedDeviceList.get(position).getName());

        // The current device shows only the this-device label: the tick, link and de-link controls
        // are hidden and the name is disabled.
        if (linkedDeviceList.get(position).getDeviceId()
                .equals(Utils.getDeviceID(context))) {
            viewHolder.mImgTick.setVisibility(View.INVISIBLE);
            viewHolder.mThisDevice.setVisibility(View.VISIBLE);
            viewHolder.mLinkDeviceTxt.setVisibility(View.INVISIBLE);
            viewHolder.mDeLinkDeviceTxt.setVisibility(View.INVISIBLE);
            deviceTxt.setEnabled(false);
        } else {
            // For any other device this only resets the tick, the label and the name's enabled
            // state; the link controls are set by the check below, which covers every other
            // device.
            conertView.findViewById(R.id.img_tick)
                    .setVisibility(View.VISIBLE);
            conertView.findViewById(R.id.txt_this_device)
                    .setVisibility(View.GONE);
            deviceTxt.setEnabled(true);
        }

        // Example: another device with isLinked false shows the link text and the dimmed 70 name
        // colour. With isLinked true it shows the tick, the de-link text and the full colour. The
        // current device changes nothing here, because the inner id check skips it.
        if (!linkedDeviceList.get(position).isLinked()
                && !linkedDeviceList.get(position).getDeviceId().equals(Utils.getDeviceID(context))) {
            viewHolder.mImgTick.setVisibility(View.INVISIBLE);
            viewHolder.mDeLinkDeviceTxt.setVisibility(View.INVISIBLE);
            viewHolder.mLinkDeviceTxt.setVisibility(View.VISIBLE);
            ((AnyFontTextView)conertView.findViewById(R.id.txt_device_name)).setTextColor(this.context.getResources().getColor(R.color.very_soft_orange_70));
        } else {
            if (!linkedDeviceList.get(position).getDeviceId()
                    .equals(Utils.getDeviceID(context))) {
                viewHolder.mImgTick.setVisibility(View.VISIBLE);
                viewHolder.mDeLinkDeviceTxt.setVisibility(View.VISIBLE);
                viewHolder.mLinkDeviceTxt.setVisibility(View.INVISIBLE);
                ((AnyFontTextView)conertView.findViewById(R.id.txt_device_name)).setTextColor(this.context.getResources().getColor(R.color.very_soft_orange));
            }
        }

        return conertView;
    }
}
