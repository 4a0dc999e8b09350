/*
 * Declares an abstract base type for data filters that adds nothing to StatefulFilter.
 */
package qnext.external.services.common.data;

import qnext.external.services.lib.framework.filter.StatefulFilter;

public abstract  class DataFilterBase extends StatefulFilter
{
}
