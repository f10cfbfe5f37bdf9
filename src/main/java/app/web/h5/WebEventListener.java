/*
 * An empty marker interface that declares no methods.
 */
package app.web.h5;

public interface WebEventListener {

}
