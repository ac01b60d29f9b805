package fm.dian.hddata.channel.message;

/**
 * Base of the payloads that the service pushes to the clients unasked.
 */
public class HDDataPublishMessage extends HDDataSimpleMessage {

}
