// Stand-in for Realm (not served by any registry): marks the field a model is looked up by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The proxy of the model makes the column of this field the primary key of its table.
 */
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
