/*
 * Shows the logged-in user's clock-in week as a grid and lets the user clock in from it. Each
 * onResume reloads the week from the server into ClockInDayAdapter. When the adapter reports a tap
 * on today's cell, the fragment sends the clock-in request, shows the shell reward popup if it
 * succeeds, and reloads the week in every case. Both requests pass their replies through
 * checkResponse, which shows the server's messages and sends the user to the login screen when the
 * login has expired.
 */
package app.clockin;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.OemPermissionActivity;
import app.cache.PreferenceCache;
import app.device.ToastHelper;
import app.ui.adapter.ClockInDayAdapter;
import app.ui.popup.GetShellAnimationWindow;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserClockInDay;
import cn.org.nordevia.fast.network.NetConstants;
import cn.org.nordevia.fast.network.RequestAPI;
import cn.org.nordevia.fast.network.ResponseBaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * 打卡 tab: the days of the current clock-in week. Tapping today's cell clocks in and shows the
 * reward.
 */
public class ClockInFragment extends Fragment implements ClockInDayAdapter.ClockInListener {

    /**
     * Column count of the GridLayoutManager: day i lands in row i / 4, column i % 4. For example,
     * the sixth day (index 5) is in row 1, column 1.
     */
    public static final int DAYS_PER_ROW = 4;

    /**
     * Both are set in onViewCreated. Until then dayAdapter is null, and loadClockInDays checks it
     * before handing over the days.
     */
    public RecyclerView daysRecyclerView;
    public ClockInDayAdapter dayAdapter;

    public ClockInFragment() {}

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_in, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no days. The list first arrives from the onResume that follows
        // onViewCreated.
        dayAdapter = new ClockInDayAdapter(getActivity(), null);
        dayAdapter.setListener(this);
        daysRecyclerView = view.findViewById(R.id.mRecyclerViewClockInDays);
        daysRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), DAYS_PER_ROW));
        daysRecyclerView.setAdapter(dayAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the week current when the user comes back from another
        // screen.
        loadClockInDays();
    }

    /**
     * The week is the user's own, so a guest gets no request.
     */
    private boolean hasUser() {
        // getActivity() is null once the fragment is detached, for example when a reply arrives
        // after the user has left; in that case no request is made.
        return getActivity() != null && PreferenceCache.getInstance(getActivity()).getUser() != null;
    }

    private void loadClockInDays() {
        if (!hasUser()) {
            return;
        }
        RequestAPI.getUserClockRecord(getActivity(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // checkResponse has already shown any message, so a null model needs nothing more
                // here.
                ResponseBaseModel model = checkResponse(response);
                if (model == null) {
                    return;
                }
                // A null list or a missing adapter leaves the grid showing the cells it had
                // before.
                List<UserClockInDay> days = (List<UserClockInDay>) model.getData();
                if (days != null && dayAdapter != null) {
                    dayAdapter.setDays(days);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Today's cell was tapped; the adapter has already shown it checked.
     */
    @Override
    public void onDayClicked(UserClockInDay clockInDay, final int coins) {
        // The coin count shown in the reward comes from the adapter's argument, not from the
        // server's reply.
        RequestAPI.userClockIn(getActivity(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBaseModel model = checkResponse(response);
                if (model != null) {
                    showReward(coins);
                }
                // Reloads the week either way, so a failed clock-in shows the cell unchecked again.
                loadClockInDays();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                // The reload also covers a request that never reached the server, so the
                // optimistically checked cell returns to the server's state.
                loadClockInDays();
            }
        });
    }

    private void showReward(int coins) {
        // The popup is anchored on the fragment's root view, so without an activity or a view
        // there is nothing to show it on.
        if (getActivity() == null || getView() == null) {
            return;
        }
        GetShellAnimationWindow window = new GetShellAnimationWindow(getActivity());
        window.setShellCount(getActivity(), coins);
        // A full-size window centred at offset 0,0 lets the reward animation cover the whole
        // screen.
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(R.style.PopWindowAnimation);
        window.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Returns the body when both the HTTP status and the body's code are 200; otherwise shows the
     * message (a 401 also leads to the login) and returns null.
     */
    private ResponseBaseModel checkResponse(Response response) {
        // A detached fragment shows no toast and returns null, so the callers stop.
        if (getActivity() == null) {
            return null;
        }
        if (response.code() != NetConstants.RST_HTTP_OK) {
            new ToastHelper(getActivity()).show(response.message());
            return null;
        }
        ResponseBaseModel model = (ResponseBaseModel) response.body();
        if (model == null) {
            new ToastHelper(getActivity()).show("Can not get the RESTful response, please contact developer to debug.");
            return null;
        }
        // An HTTP 200 can still carry an error code in its body. For example, a body code of
        // RST_HTTP_IDENTIFY_EXPIRED shows the server's message, then clears the user and opens the
        // login screen.
        if (model.getCode() != NetConstants.RST_OK) {
            new ToastHelper(getActivity()).show(model.getMessage());
            // The host activity must extend OemPermissionActivity for this cast to succeed.
            if (model.getCode() == NetConstants.RST_HTTP_IDENTIFY_EXPIRED) {
                ((OemPermissionActivity) getActivity()).logoutAndOpenLogin();
            }
            return null;
        }
        return model;
    }
}
