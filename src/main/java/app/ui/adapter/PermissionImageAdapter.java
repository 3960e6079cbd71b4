/*
 * Displays a list of image URLs in a RecyclerView, one ImageView row per entry, with each image
 * loaded through Glide. setImageUrls replaces the list, and the row count follows its size, with
 * null counted as empty.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import cn.org.nordevia.fast.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PermissionImageAdapter extends RecyclerView.Adapter<PermissionImageAdapter.PermissionViewHolder> {

    public Context context;

    public List<String> imageUrls = new ArrayList<>();

    public PermissionImageAdapter(Context context, List<String> imageUrls) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        if (imageUrls != null) {
            this.imageUrls = imageUrls;
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the adapter before the new
     * URLs appear; null gives zero rows.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_of_permission_image, parent, false);
        return new PermissionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        // A null or empty list makes getItemCount 0, so RecyclerView asks for no rows. This return
        // only matters when setImageUrls has swapped the list and no refresh has happened yet.
        if (this.imageUrls == null || this.imageUrls.isEmpty()) {
            return;
        }
        String imageUrl = this.imageUrls.get(position);
        // An empty URL starts no image load for this row and clears what a recycled row showed.
        if (TextUtils.isEmpty(imageUrl)) {
            Glide.with(this.context).clear(holder.imageView);
            return;
        }
        // Glide cancels any earlier request on the same ImageView before starting this one, so a
        // recycled row does not show a late-arriving stale image.
        Glide.with(this.context).load(imageUrl).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.imageUrls == null ? 0 : this.imageUrls.size();
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.mImageViewPermission);
        }
    }
}
