/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.framework.lite.model.bean;

public class ScreenOffEvent {
}
