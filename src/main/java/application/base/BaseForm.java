/*
 * Empty abstract type used only as the bound on BaseProcess's form parameter.
 */
package application.base;

public abstract class BaseForm {

}
