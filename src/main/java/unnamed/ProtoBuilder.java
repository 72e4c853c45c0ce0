/*
 * Builder whose addRecord copies the message before writing, then stores a settings payload in it.
 */
package unnamed;

public final class ProtoBuilder extends GeneratedBuilder {
    public void addRecord(SettingsPayload p) {
    copyOnWrite();
    EventPayloadMessage.setSettings((EventPayloadMessage) instance, p);
    }


    public ProtoBuilder(GeneratedMessage defaultInstanceForType) {
    super(defaultInstanceForType);
    }
}
