/*
 * Holds one purchase's fields, every one nullable, and turns them into newline-separated name:
 * value text.
 */
package com.brilaro.adssdk.billing

class PurchaseModel(
	val purchaseState: Int?,
	val purchaseToken: String?,
	val products: String?,
	val orderId: String?,
	val purchaseTime: Long?,
	val developerPayload: String?,
	val isAcknowledged: Boolean?,
	val isAutoRenewing: Boolean?,
	val originalJson: String?,
	val packageName: String?,
	val quantity: Int?,
	val signature: String?,
) {
	override fun toString(): String {
		// A null field prints as the text null, and the result ends with a comma and a newline.
		return "purchaseState: $purchaseState," +
				"\n,purchaseToken: $purchaseToken," +
				"\nproducts: $products," +
				"\norderId: $orderId,\npurchaseTime: $purchaseTime,\ndeveloperPayload: $developerPayload,\n" +
				"isAcknowledged: $isAcknowledged,\nisAutoRenewing: $isAutoRenewing,\noriginalJson: $originalJson,\n" +
				"packageName: $packageName,\nquantity: $quantity,\nsignature: $signature,\n"
	}
}
