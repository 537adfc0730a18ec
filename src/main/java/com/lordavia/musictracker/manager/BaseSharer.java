/*
 * Empty abstract base type that AppActions extends.
 */
package com.lordavia.musictracker.manager;

public abstract class BaseSharer {

}
