/*
 * Shows books in a grid whose column count follows the screen width. onViewCreated sets up the
 * grid, turns the refresh spinner on and starts a BooksListLoader. Its callback either builds a
 * BookAdapter whose clicks open the book through BookLauncher or shows an internet error toast,
 * and stops the spinner in both cases. Pulling to refresh asks the same loader to fetch from the
 * network again, and a configuration change recomputes the columns.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.book.adapter.BookAdapter;
import app.book.download.BookLauncher;
import app.book.download.BooksListLoader;
import app.book.download.FileUtils;
import app.book.download.JsonListLoader;
import app.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

public class BooksFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_books, container, false);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads recyclerView, so it relies on onViewCreated having set it.
        updateGridColumns();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(ViewIds.fragment_books_recyclerview);
        recyclerView.setHasFixedSize(true);
        // Starts with one span and lets updateGridColumns set the real count; that method casts
        // getLayoutManager() to GridLayoutManager, so the manager must be set first.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        updateGridColumns();

        // The callbacks read the swipeRefresh field when they run; it is assigned below, before
        // load() is called.
        final BooksListLoader booksLoader = new BooksListLoader(getActivity(), new JsonListLoader.JsonLoadCallback() {
            @Override
            public void onLoaded(ArrayList<?> items) {
                swipeRefresh.setRefreshing(false);
                // Unchecked cast: the loader must hand back BookInfo elements, or a
                // ClassCastException appears only when the adapter reads one.
                BookAdapter adapter = new BookAdapter((List<BookInfo>) items);
                adapter.setOnBookClickListener(new BookAdapter.OnBookClickListener() {
                    @Override
                    public void onBookClick(BookInfo bookInfo) {
                        BookLauncher launcher = new BookLauncher(getActivity(), bookInfo);
                        launcher.open();
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(String description) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getActivity(), getString(StringIds.error_internet), Toast.LENGTH_SHORT).show();
            }
        });

        swipeRefresh = view.findViewById(ViewIds.fragment_books_swiperefreshlayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh goes to the network, while the first fill below uses load().
                booksLoader.fetchFromNetwork();
            }
        });
        swipeRefresh.setRefreshing(true);
        booksLoader.load();
    }

    private void updateGridColumns() {
        // Columns are the screen width divided by the book width dimension plus 20, truncated and
        // never below 1. Example: width 1080 and dimension 300 give 1080 / 320 = 3.375, so 3
        // columns; width 200 gives 0.625, raised to 1.
        int spanCount = (int) Math.max(1, FileUtils.getScreenWidth(getActivity()) / (getResources().getDimension(DimenRes.view_book_width) + 20));
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        gridLayoutManager.setSpanCount(spanCount);
    }
}
