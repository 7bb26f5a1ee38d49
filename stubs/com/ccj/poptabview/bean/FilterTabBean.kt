// Stand-in for PopTabView (com.ccj.poptabview): the plain filter option.
package com.ccj.poptabview.bean

import com.ccj.poptabview.base.BaseFilterTabBean

class FilterTabBean : BaseFilterTabBean()
