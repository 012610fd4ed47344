/*
 * Declares an empty public class with no fields or methods of its own.
 */
package be.solvifen.mailsousin.base;

public class ToastMaster
{
}
