package com.zalvovik.hiperwebroutes.dashboards;

/**
 * The route's customer map of the NB and NR dashboards: the pickup map's trip, customer-stop,
 * work and landfill markers for the route given in the arguments (route_id, crew_id).
 */
public class hwMapCustomerFragment extends hwPickupFragment {

    public static hwMapCustomerFragment newInstance() {
        return new hwMapCustomerFragment();
    }
}
