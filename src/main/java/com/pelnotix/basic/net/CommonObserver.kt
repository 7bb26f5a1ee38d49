/*
 * Abstract observer adding nothing, passing the context straight to SimpleResourceObserver.
 */
package com.pelnotix.basic.net

import com.prilaria.core.rx.SimpleResourceObserver

abstract class CommonObserver<T : Any>(context: Any?) : SimpleResourceObserver<T>(context) {

}
