/*
 * Runtime-retained field marker; toContentValues copies only public fields carrying it and checks
 * only its presence, not these flags.
 */
package me.onehome.app.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBColumn {
	/**
	 * ID是否主键
	 * **/
	boolean id() default false;
	/**
	 * ID主键是否自增
	 * **/
	boolean generatedId() default false;
	/**
	 * 唯一键
	 * */
	boolean unique() default false;
}
