/*
 * Shows a list of books in a RecyclerView, with one inflated row per BookInfo that carries its
 * title and cover image. Each bind builds a fresh BookLauncher for that row's book and asks it to
 * fill the cover. Row taps go to the single listener set through setOnBookClickListener, if there
 * is one. The adapter keeps a reference to the caller's list, so a caller that changes the list
 * must notify the adapter itself.
 */
package app.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.book.download.BookLauncher;
import app.model.BookInfo;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    private List<BookInfo> books;

    private OnBookClickListener clickListener;

    /**
     * Constructor
     */
    public BookAdapter(List<BookInfo> books) {
        this.books = books;
    }

    /**
     * get number of items
     */
    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * create a new holder
     */
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.view_book, parent, false);
        return new BookViewHolder(view);
    }

    /**
     * bind a book to the holder
     */
    @Override
    public void onBindViewHolder(final BookViewHolder holder, int position) {
        // The position comes from RecyclerView and lies in 0..getItemCount()-1 of the list passed
        // to the constructor.
        final BookInfo book = books.get(position);
        holder.titleView.setText(book.getTitle());
        final BookLauncher launcher = new BookLauncher(holder.coverView.getContext(), book);
        // The image is cleared first so a recycled row doesn't show the previous book's cover
        // while loadCover may still be downloading the new one.
        holder.coverView.setImageBitmap(null);
        launcher.loadCover(holder.coverView);

        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still gets taps; with none set, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onBookClick(book);
            }
        });
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView coverView;
        BookViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.view_book_textView_title);
            coverView = itemView.findViewById(ViewIds.view_book_imageview_cover);
        }
    }

    public interface OnBookClickListener {
        void onBookClick(BookInfo book);
    }

    public void setOnBookClickListener(OnBookClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
