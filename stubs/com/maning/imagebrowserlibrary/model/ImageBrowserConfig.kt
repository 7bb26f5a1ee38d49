// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary): the option values the callers pass.
package com.maning.imagebrowserlibrary.model

class ImageBrowserConfig {
    enum class TransformType { Transform_Default }
    enum class IndicatorType { Indicator_Number }
    enum class ScreenOrientationType { Screenorientation_Default }
}
