/*
 * Empty class: it declares no fields, methods or constructors of its own.
 */
package com.welrilio.sdk.permission;

public class PermissionHelperBase {
}
