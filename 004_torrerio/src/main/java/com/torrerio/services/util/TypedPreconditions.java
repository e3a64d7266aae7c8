package com.torrerio.services.util;

/**
 * 类说明 替代guava的 {@see Preconditions} 类, 允许使用自定义类型的抛出异常的条件判断
 * 例： [code]
 * <pre>
 * {@code
 *      public enum Assertions {
 *          InvalidIndex("超出了最大范围")
 *      }
 *
 *      private static final TypedPreconditions<Assertions> checker = new TypedPreconditions<>(new TypedResourceManager<>(Assertions.class));
 *
 *      void foo(int index) {
 *          checker.ensureArgumentTrue(index > 0 && index < 50, Assertions.InvalidIndex);
 *      }
 * }
 * </pre>
 * [/code]
 */
@SuppressWarnings("WeakerAccess")
public class TypedPreconditions<T extends Enum<?>> {
     private TypedResourceManager<T> resourceManager;

     public TypedPreconditions(TypedResourceManager<T> resourceManager) {
          this.resourceManager = resourceManager;
     }

     /**
      * 要求参数必须为true, 否则抛出IllegalArgumentException
      *
      * @param expression 必须为true
      * @param template   异常的模板
      * @param params     参数
      */
     public void ensureArgumentTrue(boolean expression, T template, Object... params) {
          // The message is built only on failure, so passing params costs nothing when the check
          // passes.
          if (!expression) throw new IllegalArgumentException(resourceManager.getMessage(template, params));
     }

     /**
      * 要求状态必须为true, 否则抛出IllegalStateException
      *
      * @param expression 必须为true
      * @param template   异常的模板
      * @param params     参数
      */
     public void ensureStateTrue(boolean expression, T template, Object... params) {
          // Same as the argument check but throws IllegalStateException for object state.
          if (!expression) throw new IllegalStateException(resourceManager.getMessage(template, params));
     }
}
