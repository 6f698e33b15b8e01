package com.jalnetro.jalnetro.response;

/**
 * The answer of User/UpdateCreditCard: the result and the saved card's masked number, e.g.
 * "************1111", in the same form as the answer of User/GetCreditCard.
 */
public class UpdateCreditCardResponse extends GetCreditCardResponse {
}
