/*
 * Lists notifications in a RecyclerView, choosing a layout for each row by whether it starts a
 * section. Each row shows text, an image, or both, plus an unread marker. Images load through
 * Glide, with a placeholder shown until the image is ready. A tap on a row, or focus reaching its
 * title without a text selection, hands the row's current NotificationModel to the registered
 * INotificationItemClickListener. mContext is captured in onCreateViewHolder, so it is set before
 * any bind calls loadImage.
 */
package com.quavidor.shakti.ui.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavidor.shakti.R;
import com.quavidor.shakti.model.NotificationModel;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationHolder> {
    private INotificationItemClickListener mListener;

    /**
     * Never null after construction; addData appends to it and rows read from it by position.
     */
    ArrayList<NotificationModel> mNotifications;
    private Context mContext;

    @Override
    public int getItemViewType(int position) {
        // The view type returned here is the switch key in onCreateViewHolder, so the two must
        // keep the same values.
        if (mNotifications.get(position).isFirstItemInSection()) {
            return 1; //section with label
        } else {
            return 0; // simple section without label
        }
    }


    public NotificationListAdapter(ArrayList<NotificationModel> notificationModels) {
        mNotifications = notificationModels;
        // A null list is replaced by an empty one, so later calls can use the list without null
        // checks.
        if (notificationModels == null) {
            mNotifications = new ArrayList<>();
        }
    }

    public void addData(ArrayList<NotificationModel> notificationModels) {
        // Null or empty input is ignored without a refresh; otherwise the new items are appended
        // after the existing rows.
        if (notificationModels != null && notificationModels.size() > 0) {
            mNotifications.addAll(notificationModels);
            notifyDataSetChanged();
        }

    }


    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for Glide in loadImage, and taken from the parent because the adapter is built
        // without a context.
        mContext = parent.getContext();
        View view = null;
        switch (viewType) {

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_with_label, parent, false);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_image_with_text_item, parent, false);
                break;
        }
        NotificationHolder holder = new NotificationHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NotificationHolder holder, int position) {
        NotificationModel item = mNotifications.get(position);

        // The cases are tried in order, so a row with both text and an image takes the first
        // branch and shows both.
        if (!TextUtils.isEmpty(item.getImageUrl()) && !TextUtils.isEmpty(item.getNotificationText())) {
            holder.notificationTitle.setText(item.getNotificationText());
            holder.titleContainer.setVisibility(View.VISIBLE);
            loadImage(item.getImageUrl(), holder);
        } else if (!TextUtils.isEmpty(item.getNotificationText())) {
            holder.notificationTitle.setText(item.getNotificationText());
            holder.titleContainer.setVisibility(View.VISIBLE);
            holder.imageContainer.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(item.getImageUrl())) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            loadImage(item.getImageUrl(), holder);
            // Title-only rows hide the image box and image rows show it again; rows with text show
            // titleContainer again on rebind.
            holder.titleContainer.setVisibility(View.GONE);
        }

        // A Handler built here is bound to the thread running the bind, which is the UI thread, so
        // posted work runs after the current focus event has finished.
        final Handler handler = new Handler();
        holder.notificationTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mListener != null && hasFocus) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Focus gained while the user is selecting text is not turned into a
                            // click.
                            if (!holder.notificationTitle.hasSelection()) {
                                holder.container.performClick();
                            }
                        }
                    });
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                   // The position is read at click time rather than captured at bind, so the click
                   // maps to the item now in that row. NO_POSITION, as for a row being removed, is
                   // skipped.
                   int adapterPosition = holder.getAdapterPosition();
                   if (adapterPosition != RecyclerView.NO_POSITION) {
                       mListener.onNotificationItemClick(mNotifications.get(adapterPosition));
                   }
                }
            }
        });

        // Set in both branches so a recycled holder never keeps the marker of its previous item.
        if (!item.isRead()) {
            holder.unreadSign.setVisibility(View.VISIBLE);
        } else {
            holder.unreadSign.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mNotifications.size();
    }


    public class NotificationHolder extends RecyclerView.ViewHolder {

        private ImageView notificationImage;
        private TextView notificationTitle;
        private LinearLayout container;
        private LinearLayout titleContainer;
        private RelativeLayout imageContainer;
        private ImageView placeHolderImage;
        private TextView unreadSign;
        private TextView sectionText;

        public NotificationHolder(View itemView) {
            super(itemView);
            notificationImage = (ImageView) itemView.findViewById(R.id.notification_image);
            notificationTitle = (TextView) itemView.findViewById(R.id.notification_title);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.image_container);
            placeHolderImage = (ImageView) itemView.findViewById(R.id.category_placeholder);
            unreadSign = (TextView) itemView.findViewById(R.id.unread_sign);
            sectionText = (TextView) itemView.findViewById(R.id.sectionText);
        }
    }

    public interface INotificationItemClickListener {
        void onNotificationItemClick(NotificationModel notification);
    }

    private void loadImage(final String url, final NotificationHolder holder) {
        // The placeholder is shown first and stays until onResourceReady hides it.
        holder.imageContainer.setVisibility(View.VISIBLE);
        holder.placeHolderImage.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(url)
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(final GlideException e, final Object model,
                                                final Target<Drawable> target, final boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself, and the
                        // placeholder stays visible.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(final Drawable resource, final Object model,
                                                   final Target<Drawable> target, final DataSource dataSource, final boolean
                                                           isFirstResource) {
                        if (mContext == null) {
                            return false;
                        }
                        holder.placeHolderImage.setVisibility(View.GONE);
                        holder.notificationImage.setVisibility(View.VISIBLE);
                        // Returning false lets Glide still put the drawable into the target with
                        // the fade transition.
                        return false;
                    }
                })
                .into(holder.notificationImage);
    }

    public void setNotificationItemClickListener(INotificationItemClickListener listener) {
        mListener = listener;
    }
}
