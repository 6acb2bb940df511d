package com.zalvovik.hiperwebroutes.dashboards;

/**
 * The customer map of the NB and NR dashboards: the pickup map (the crew's trip, work and landfill
 * markers) under the name those dashboards open.
 */
public class hwMapCustomerFragment extends hwPickupFragment {

    public static hwMapCustomerFragment newInstance() {
        return new hwMapCustomerFragment();
    }
}
