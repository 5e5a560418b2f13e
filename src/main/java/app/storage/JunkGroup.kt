/*
 * Pairs a representative JunkItem with the group's size, both exposed as plain fields.
 */
package app.storage

/** The items of one package: the newest [item] stands for the group, [count] is how many there are. */
class JunkGroup(@JvmField val item: JunkItem, size: Int) {
    @JvmField
    val count: Int = size
}
