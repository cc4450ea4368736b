/*
 * Empty abstract base type with no members; subclasses share only the type.
 */
package com.orange.maichong.bean;

public abstract class Holder {
}
