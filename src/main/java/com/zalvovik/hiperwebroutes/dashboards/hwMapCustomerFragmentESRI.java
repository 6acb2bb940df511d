/*
 * An empty Fragment subclass, with no layout, view, state or overridden lifecycle callbacks.
 */
package com.zalvovik.hiperwebroutes.dashboards;

import androidx.fragment.app.Fragment;

public class hwMapCustomerFragmentESRI extends Fragment {

}
