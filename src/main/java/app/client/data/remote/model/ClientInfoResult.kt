/*
 * The client's name and phone, as parsed from the server's answer.
 */
package app.client.data.remote.model

class ClientInfoResult(val name: String, val phone: String)
