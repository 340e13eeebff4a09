/*
 * Lists targets in a vertical RecyclerView filled by a TargetsListLoader, with the refresh spinner
 * shown until the load callback answers. A successful load builds a TargetAdapter whose clicks
 * share the target's image through TargetImageLoader; a failure shows an internet error toast.
 * Pulling to refresh fetches from the network again through the same loader.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.book.adapter.TargetAdapter;
import app.book.download.JsonListLoader;
import app.book.download.TargetImageLoader;
import app.book.download.TargetsListLoader;
import app.model.TargetInfo;

import java.util.ArrayList;
import java.util.List;

public class TargetsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_targets, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = view.findViewById(ViewIds.fragment_targets_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The callbacks use the swipeRefresh field, which is assigned below before load() starts.
        final TargetsListLoader targetsListLoader = new TargetsListLoader(getActivity(), new JsonListLoader.JsonLoadCallback() {
            @Override
            public void onLoaded(ArrayList<?> items) {
                swipeRefresh.setRefreshing(false);
                // Unchecked cast: the loader's list must contain TargetInfo elements.
                TargetAdapter adapter = new TargetAdapter((List<TargetInfo>) items);
                adapter.setOnTargetClickListener(new TargetAdapter.OnTargetClickListener() {
                    @Override
                    public void onTargetClick(TargetInfo target) {
                        // A new TargetImageLoader is made for each click, bound to the clicked
                        // target.
                        TargetImageLoader loader = new TargetImageLoader(getActivity(), target);
                        loader.share();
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

        swipeRefresh = view.findViewById(ViewIds.fragment_targets_swiperefreshlayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh goes to the network, while the first fill below uses load().
                targetsListLoader.fetchFromNetwork();
            }
        });
        swipeRefresh.setRefreshing(true);
        targetsListLoader.load();
    }
}
