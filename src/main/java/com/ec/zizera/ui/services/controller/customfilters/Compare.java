package com.ec.zizera.ui.services.controller.customfilters;

/**
 * One filter operator (lte, gte, ne) of the customFilters option.
 */
public interface Compare {

    /**
     * @param dbValue     the entry's value of the filtered field
     * @param filterValue the value given for the operator in the filter spec
     * @return true when the entry passes
     */
    boolean compare(Object dbValue, Object filterValue);

}
