/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package app.sync3;

public class Placeholder {}
