package com.zalvovik.hiperwebroutes.dashboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The customer map of the NB and NR dashboards: the pickup map (the crew's trip, work and landfill
 * markers) under the name those dashboards open, with the customer stops of the route it is handed.
 */
public class hwMapCustomerFragment extends hwPickupFragment {

    public static hwMapCustomerFragment newInstance() {
        return new hwMapCustomerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // the pickup map's own setup leaves route "0"; the route's stops load while it is another
        global_route_id = getArguments().getString("route_id", "0");
        return rootView;
    }
}
