/*
 * Shows target entries in a RecyclerView, where each row has a title, a book name, a description
 * and an image. Binding reads one TargetInfo, fills the text views and hands the image view to a
 * new TargetImageLoader, which shows a cached file or downloads it first. Taps on a row go to the
 * listener set with setOnTargetClickListener, and that field is read at the moment of the click.
 */
package app.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.book.download.TargetImageLoader;
import app.model.TargetInfo;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.List;

public class TargetAdapter extends RecyclerView.Adapter<TargetAdapter.TargetViewHolder> {
    private List<TargetInfo> targets;

    private OnTargetClickListener clickListener;

    /**
     * Constructor
     */
    public TargetAdapter(List<TargetInfo> targets) {
        this.targets = targets;
    }

    /**
     * get number of items
     */
    @Override
    public int getItemCount() {
        return targets.size();
    }

    /**
     * create a new holder
     */
    @Override
    public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.view_target, parent, false);
        return new TargetViewHolder(view);
    }

    /**
     * bind a target to the holder
     */
    @Override
    public void onBindViewHolder(final TargetViewHolder holder, int position) {
        final TargetInfo target = targets.get(position);

        holder.titleView.setText(target.getTitle());
        holder.bookView.setText(target.getBook());
        // The book line is hidden when it repeats the title, compared without regard to case. Book
        // "Moon" with title "moon" gives GONE, and book "Moon" with title "Stars" gives VISIBLE.
        // getBook() must not return null here, since the comparison is called on it.
        holder.bookView.setVisibility(target.getBook().equalsIgnoreCase(
                target.getTitle()) ? View.GONE : View.VISIBLE);
        holder.descView.setText(target.getDesc());
        final TargetImageLoader loader =
                new TargetImageLoader(holder.itemView.getContext(), target);
        // Clearing the image before loading stops a recycled row from briefly showing the image of
        // the target it held before.
        holder.coverView.setImageBitmap(null);
        loader.loadInto(holder.coverView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored.
                if (clickListener != null) clickListener.onTargetClick(target);
            }
        });
    }

    /**
     * Looks up the four views once per inflated row, so binding a row needs no findViewById calls.
     */
    class TargetViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView bookView;
        TextView descView;
        ImageView coverView;
        TargetViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.view_target_textView_title);
            bookView = itemView.findViewById(ViewIds.view_target_textView_book);
            descView = itemView.findViewById(ViewIds.view_target_textView_desc);
            coverView = itemView.findViewById(ViewIds.view_target_imageview_cover);
        }
    }

    public interface OnTargetClickListener {
        void onTargetClick(TargetInfo target);
    }

    public void setOnTargetClickListener(OnTargetClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
