/*
 * Extension properties that convert between Kotlin KClass and Java Class by reading the jClass
 * behind the Kotlin runtime's class references. @JvmName fixes the getter names Java code sees.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import java.lang.Boolean as JBoolean
import java.lang.Character as JCharacter
import java.lang.Byte as JByte
import java.lang.Short as JShort
import java.lang.Integer as JInteger
import java.lang.Float as JFloat
import java.lang.Long as JLong
import java.lang.Double as JDouble
import java.lang.Void as JVoid

@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.java: Class<T>
    /**
     * For Int::class this yields the primitive int class. The cast throws ClassCastException for a
     * KClass not backed by ClassBasedDeclarationContainer.
     */
    @JvmName("getJavaClass")
    get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val thisJClass = (this as ClassBasedDeclarationContainer).jClass
        // Primitives are matched by their Java name, so Int::class gives java.lang.Integer; an
        // unlisted primitive name falls back to the primitive class itself.
        if (!thisJClass.isPrimitive) {
            return thisJClass as Class<T>
        }
        // Primitive classes are mapped to their boxed counterparts
        return when (thisJClass.name) {
            "boolean" -> JBoolean::class.java
            "char" -> JCharacter::class.java
            "byte" -> JByte::class.java
            "short" -> JShort::class.java
            "int" -> JInteger::class.java
            "float" -> JFloat::class.java
            "long" -> JLong::class.java
            "double" -> JDouble::class.java
            "void" -> JVoid::class.java
            else -> thisJClass
        } as Class<T>
    }

val <T : Any> Class<T>.kotlin: KClass<T>
    /**
     * Any Java class, primitive or not, is wrapped through the Kotlin runtime's Reflection
     * factory.
     */
    @JvmName("getKotlinClass")
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
