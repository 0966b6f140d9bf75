/*
 * Replacement for EasyPermissions' AfterPermissionGranted (the library is not served for this
 * support library generation): marks the method that EasyPermissions.onRequestPermissionsResult
 * calls once every permission asked with this request code was granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
