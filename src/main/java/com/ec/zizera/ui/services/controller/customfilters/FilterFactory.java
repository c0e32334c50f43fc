package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.ui.services.controller.Filter;

public class FilterFactory {

    /**
     * Returns the filter for the customFilters option. Each call returns a new one.
     */
    public static Filter getFilter() {
        return new CompareFilter();
    }

}
