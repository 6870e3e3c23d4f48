/*
 * Zero-argument function type whose invoke operator allows calls written as f().
 */
package app.functions

interface NullaryFunction<out R> : Function<R> {
    operator fun invoke(): R
}
