/*
 * Empty public class; it declares no fields, constructors or methods.
 */
package ixveza;

public class Placeholder
{
}
