/*
 * Stand-in for the host platform's multi-language text: only the current language's value.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
