package io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * Envoy's admin fill this message with all currently known ECDS filters
 * </pre>
 *
 * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump}
 */
@SuppressWarnings("serial")
public final class EcdsConfigDump extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump)
    EcdsConfigDumpOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use EcdsConfigDump.newBuilder() to construct.
  private EcdsConfigDump(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private EcdsConfigDump() {
    // An empty list by default, so accessors never see null.
    ecdsFilters_ = Collections.emptyList();
  }

  @SuppressWarnings({"unused"})
  @Override
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new EcdsConfigDump();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            EcdsConfigDump.class, Builder.class);
  }

  public interface EcdsFilterConfigOrBuilder extends
      // @@protoc_insertion_point(interface_extends:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig)
      MessageOrBuilder {

    /**
     * <code>string version_info = 1;</code>
     * @return The versionInfo.
     */
    String getVersionInfo();
    /**
     * <code>string version_info = 1;</code>
     * @return The bytes for versionInfo.
     */
    ByteString
        getVersionInfoBytes();

    /**
     * <code>.google.protobuf.Any ecds_filter = 2;</code>
     * @return Whether the ecdsFilter field is set.
     */
    boolean hasEcdsFilter();
    /**
     * <code>.google.protobuf.Any ecds_filter = 2;</code>
     * @return The ecdsFilter.
     */
    Any getEcdsFilter();
    /**
     * <code>.google.protobuf.Any ecds_filter = 2;</code>
     */
    AnyOrBuilder getEcdsFilterOrBuilder();

    /**
     * <pre>
     * Timestamp when the message was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp last_updated = 3;</code>
     * @return Whether the lastUpdated field is set.
     */
    boolean hasLastUpdated();
    /**
     * <pre>
     * Timestamp when the message was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp last_updated = 3;</code>
     * @return The lastUpdated.
     */
    Timestamp getLastUpdated();
    /**
     * <pre>
     * Timestamp when the message was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp last_updated = 3;</code>
     */
    TimestampOrBuilder getLastUpdatedOrBuilder();

    /**
     * <pre>
     * Set if the last ECDS update failed, this details the last received error state
     * </pre>
     *
     * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
     * @return Whether the errorState field is set.
     */
    boolean hasErrorState();
    /**
     * <pre>
     * Set if the last ECDS update failed, this details the last received error state
     * </pre>
     *
     * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
     * @return The errorState.
     */
    UpdateFailureState getErrorState();
    /**
     * <pre>
     * Set if the last ECDS update failed, this details the last received error state
     * </pre>
     *
     * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
     */
    UpdateFailureStateOrBuilder getErrorStateOrBuilder();

    /**
     * <pre>
     * ECDS resource status from the view of a client.
     * </pre>
     *
     * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
     * @return The enum numeric value on the wire for clientStatus.
     */
    int getClientStatusValue();
    /**
     * <pre>
     * ECDS resource status from the view of a client.
     * </pre>
     *
     * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
     * @return The clientStatus.
     */
    ClientResourceStatus getClientStatus();
  }
  /**
   * <pre>
   * This message describes the ECDS filter a listener is configured with
   * </pre>
   *
   * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig}
   */
  public static final class EcdsFilterConfig extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig)
      EcdsFilterConfigOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use EcdsFilterConfig.newBuilder() to construct.
    private EcdsFilterConfig(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    private EcdsFilterConfig() {
      // proto3 defaults: an empty version string and client status 0 (UNKNOWN).
      versionInfo_ = "";
      clientStatus_ = 0;
    }

    @SuppressWarnings({"unused"})
    @Override
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new EcdsFilterConfig();
    }

    public static final Descriptors.Descriptor
        getDescriptor() {
      return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_EcdsFilterConfig_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_EcdsFilterConfig_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              EcdsFilterConfig.class, Builder.class);
    }

    /**
     * Only submessage presence is kept here: 0x01 = ecds_filter, 0x02 = last_updated, 0x04 =
     * error_state. This layout differs from the builder's bitField0_.
     */
    private int bitField0_;
    public static final int VERSION_INFO_FIELD_NUMBER = 1;
    @SuppressWarnings("serial")
    private volatile Object versionInfo_ = "";
    /**
     * <code>string version_info = 1;</code>
     * @return The versionInfo.
     */
    @Override
    public String getVersionInfo() {
      // versionInfo_ holds either a String or the UTF-8 ByteString read from the wire. It is
      // converted lazily and the result is cached back into the field, which is why the field is
      // volatile.
      Object ref = versionInfo_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        versionInfo_ = s;
        return s;
      }
    }
    /**
     * <code>string version_info = 1;</code>
     * @return The bytes for versionInfo.
     */
    @Override
    public ByteString
        getVersionInfoBytes() {
      // The UTF-8 encoding is cached in place of the String, so repeated serialization does not
      // re-encode. The field flips between the two forms depending on which getter ran last.
      Object ref = versionInfo_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        versionInfo_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int ECDS_FILTER_FIELD_NUMBER = 2;
    private Any ecdsFilter_;
    /**
     * <code>.google.protobuf.Any ecds_filter = 2;</code>
     * @return Whether the ecdsFilter field is set.
     */
    @Override
    public boolean hasEcdsFilter() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.google.protobuf.Any ecds_filter = 2;</code>
     * @return The ecdsFilter.
     */
    @Override
    public Any getEcdsFilter() {
      return ecdsFilter_ == null ? Any.getDefaultInstance() : ecdsFilter_;
    }
    /**
     * <code>.google.protobuf.Any ecds_filter = 2;</code>
     */
    @Override
    public AnyOrBuilder getEcdsFilterOrBuilder() {
      return ecdsFilter_ == null ? Any.getDefaultInstance() : ecdsFilter_;
    }

    public static final int LAST_UPDATED_FIELD_NUMBER = 3;
    private Timestamp lastUpdated_;
    /**
     * <pre>
     * Timestamp when the message was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp last_updated = 3;</code>
     * @return Whether the lastUpdated field is set.
     */
    @Override
    public boolean hasLastUpdated() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <pre>
     * Timestamp when the message was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp last_updated = 3;</code>
     * @return The lastUpdated.
     */
    @Override
    public Timestamp getLastUpdated() {
      return lastUpdated_ == null ? Timestamp.getDefaultInstance() : lastUpdated_;
    }
    /**
     * <pre>
     * Timestamp when the message was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp last_updated = 3;</code>
     */
    @Override
    public TimestampOrBuilder getLastUpdatedOrBuilder() {
      return lastUpdated_ == null ? Timestamp.getDefaultInstance() : lastUpdated_;
    }

    public static final int ERROR_STATE_FIELD_NUMBER = 4;
    private UpdateFailureState errorState_;
    /**
     * <pre>
     * Set if the last ECDS update failed, this details the last received error state
     * </pre>
     *
     * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
     * @return Whether the errorState field is set.
     */
    @Override
    public boolean hasErrorState() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <pre>
     * Set if the last ECDS update failed, this details the last received error state
     * </pre>
     *
     * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
     * @return The errorState.
     */
    @Override
    public UpdateFailureState getErrorState() {
      return errorState_ == null ? UpdateFailureState.getDefaultInstance() : errorState_;
    }
    /**
     * <pre>
     * Set if the last ECDS update failed, this details the last received error state
     * </pre>
     *
     * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
     */
    @Override
    public UpdateFailureStateOrBuilder getErrorStateOrBuilder() {
      return errorState_ == null ? UpdateFailureState.getDefaultInstance() : errorState_;
    }

    public static final int CLIENT_STATUS_FIELD_NUMBER = 5;
    private int clientStatus_ = 0;
    /**
     * <pre>
     * ECDS resource status from the view of a client.
     * </pre>
     *
     * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
     * @return The enum numeric value on the wire for clientStatus.
     */
    @Override public int getClientStatusValue() {
      return clientStatus_;
    }
    /**
     * <pre>
     * ECDS resource status from the view of a client.
     * </pre>
     *
     * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
     * @return The clientStatus.
     */
    @Override public ClientResourceStatus getClientStatus() {
      // Wire values with no matching constant map to UNRECOGNIZED instead of null. The raw number
      // is still available from getClientStatusValue.
      ClientResourceStatus result = ClientResourceStatus.forNumber(clientStatus_);
      return result == null ? ClientResourceStatus.UNRECOGNIZED : result;
    }

    /**
     * There are no required fields, so the check always resolves to true. The byte caches it: -1
     * unknown, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // An empty string is not written, following proto3's rule for implicit-presence scalars.
      if (!GeneratedMessageV3.isStringEmpty(versionInfo_)) {
        GeneratedMessageV3.writeString(output, 1, versionInfo_);
      }
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeMessage(2, getEcdsFilter());
      }
      if (((bitField0_ & 0x00000002) != 0)) {
        output.writeMessage(3, getLastUpdated());
      }
      if (((bitField0_ & 0x00000004) != 0)) {
        output.writeMessage(4, getErrorState());
      }
      // proto3 does not write an enum equal to 0 (UNKNOWN), so a status set to UNKNOWN is
      // indistinguishable from an unset one after a round trip.
      if (clientStatus_ != ClientResourceStatus.UNKNOWN.getNumber()) {
        output.writeEnum(5, clientStatus_);
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // The size is cached in memoizedSize. That is valid only because a built message is
      // immutable. A value of -1 means not yet computed.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!GeneratedMessageV3.isStringEmpty(versionInfo_)) {
        size += GeneratedMessageV3.computeStringSize(1, versionInfo_);
      }
      if (((bitField0_ & 0x00000001) != 0)) {
        size += CodedOutputStream.computeMessageSize(2, getEcdsFilter());
      }
      if (((bitField0_ & 0x00000002) != 0)) {
        size += CodedOutputStream.computeMessageSize(3, getLastUpdated());
      }
      if (((bitField0_ & 0x00000004) != 0)) {
        size += CodedOutputStream.computeMessageSize(4, getErrorState());
      }
      if (clientStatus_ != ClientResourceStatus.UNKNOWN.getNumber()) {
        size += CodedOutputStream.computeEnumSize(5, clientStatus_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof EcdsFilterConfig)) {
        return super.equals(obj);
      }
      EcdsFilterConfig other = (EcdsFilterConfig) obj;

      if (!getVersionInfo()
          .equals(other.getVersionInfo())) return false;
      // Presence is compared first. An unset submessage and one set to its default are therefore
      // not equal.
      if (hasEcdsFilter() != other.hasEcdsFilter()) return false;
      if (hasEcdsFilter()) {
        if (!getEcdsFilter()
            .equals(other.getEcdsFilter())) return false;
      }
      if (hasLastUpdated() != other.hasLastUpdated()) return false;
      if (hasLastUpdated()) {
        if (!getLastUpdated()
            .equals(other.getLastUpdated())) return false;
      }
      if (hasErrorState() != other.hasErrorState()) return false;
      if (hasErrorState()) {
        if (!getErrorState()
            .equals(other.getErrorState())) return false;
      }
      if (clientStatus_ != other.clientStatus_) return false;
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // A hash of 0 means not yet computed. If the real hash happens to be 0, it is recomputed on
      // every call, which is still correct.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + VERSION_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getVersionInfo().hashCode();
      // Unset submessages are left out of the hash so they match equals, which compares presence
      // before value.
      if (hasEcdsFilter()) {
        hash = (37 * hash) + ECDS_FILTER_FIELD_NUMBER;
        hash = (53 * hash) + getEcdsFilter().hashCode();
      }
      if (hasLastUpdated()) {
        hash = (37 * hash) + LAST_UPDATED_FIELD_NUMBER;
        hash = (53 * hash) + getLastUpdated().hashCode();
      }
      if (hasErrorState()) {
        hash = (37 * hash) + ERROR_STATE_FIELD_NUMBER;
        hash = (53 * hash) + getErrorState().hashCode();
      }
      // client_status is always mixed into the hash, even when it is 0, just as equals always
      // compares it.
      hash = (37 * hash) + CLIENT_STATUS_FIELD_NUMBER;
      hash = (53 * hash) + clientStatus_;
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static EcdsFilterConfig parseFrom(
        java.nio.ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EcdsFilterConfig parseFrom(
        java.nio.ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EcdsFilterConfig parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EcdsFilterConfig parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EcdsFilterConfig parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EcdsFilterConfig parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EcdsFilterConfig parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static EcdsFilterConfig parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static EcdsFilterConfig parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static EcdsFilterConfig parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static EcdsFilterConfig parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static EcdsFilterConfig parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(EcdsFilterConfig prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance is never merged into a builder. A fresh builder already equals it and
      // skips the copy.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * <pre>
     * This message describes the ECDS filter a listener is configured with
     * </pre>
     *
     * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig)
        EcdsFilterConfigOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_EcdsFilterConfig_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_EcdsFilterConfig_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                EcdsFilterConfig.class, Builder.class);
      }

      // Construct using io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // When alwaysUseFieldBuilders is on, all three field builders are created eagerly. The
        // fallback paths that work on plain fields are then never taken.
        if (GeneratedMessageV3
                .alwaysUseFieldBuilders) {
          getEcdsFilterFieldBuilder();
          getLastUpdatedFieldBuilder();
          getErrorStateFieldBuilder();
        }
      }
      @Override
      public Builder clear() {
        super.clear();
        bitField0_ = 0;
        versionInfo_ = "";
        ecdsFilter_ = null;
        // The field builder is disposed so it stops reporting changes to this builder. Nulling it
        // sends later accesses back to the plain field.
        if (ecdsFilterBuilder_ != null) {
          ecdsFilterBuilder_.dispose();
          ecdsFilterBuilder_ = null;
        }
        lastUpdated_ = null;
        if (lastUpdatedBuilder_ != null) {
          lastUpdatedBuilder_.dispose();
          lastUpdatedBuilder_ = null;
        }
        errorState_ = null;
        if (errorStateBuilder_ != null) {
          errorStateBuilder_.dispose();
          errorStateBuilder_ = null;
        }
        clientStatus_ = 0;
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_EcdsFilterConfig_descriptor;
      }

      @Override
      public EcdsFilterConfig getDefaultInstanceForType() {
        return EcdsFilterConfig.getDefaultInstance();
      }

      @Override
      public EcdsFilterConfig build() {
        EcdsFilterConfig result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public EcdsFilterConfig buildPartial() {
        EcdsFilterConfig result = new EcdsFilterConfig(this);
        // When no builder bit is set, the copy is skipped and the message keeps its constructor
        // defaults.
        if (bitField0_ != 0) { buildPartial0(result); }
        onBuilt();
        return result;
      }

      private void buildPartial0(EcdsFilterConfig result) {
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        // version_info has a builder bit but no message bit. Presence on the message is decided by
        // whether the string is empty.
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.versionInfo_ = versionInfo_;
        }
        // The builder's bit 0x02 (ecds_filter) becomes bit 0x01 in the message. Messages keep
        // has-bits only for submessage fields, so 0x01/0x02/0x04 there stand for
        // ecds_filter/last_updated/error_state.
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.ecdsFilter_ = ecdsFilterBuilder_ == null
              ? ecdsFilter_
              : ecdsFilterBuilder_.build();
          to_bitField0_ |= 0x00000001;
        }
        // The builder's bit 0x04 (last_updated) maps to message bit 0x02.
        if (((from_bitField0_ & 0x00000004) != 0)) {
          result.lastUpdated_ = lastUpdatedBuilder_ == null
              ? lastUpdated_
              : lastUpdatedBuilder_.build();
          to_bitField0_ |= 0x00000002;
        }
        // The builder's bit 0x08 (error state) is stored as the message's bit 0x04. The builder
        // shifts every bit up by one because version_info takes bit 0x01 there.
        if (((from_bitField0_ & 0x00000008) != 0)) {
          result.errorState_ = errorStateBuilder_ == null
              ? errorState_
              : errorStateBuilder_.build();
          to_bitField0_ |= 0x00000004;
        }
        // The builder has a bit for client_status, but the message does not. The value is copied
        // as-is, and on the message the field counts as present only when it is non-zero.
        if (((from_bitField0_ & 0x00000010) != 0)) {
          result.clientStatus_ = clientStatus_;
        }
        result.bitField0_ |= to_bitField0_;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof EcdsFilterConfig) {
          return mergeFrom((EcdsFilterConfig)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(EcdsFilterConfig other) {
        // Merging the shared default is a no-op, so the has-bits stay untouched.
        if (other == EcdsFilterConfig.getDefaultInstance()) return this;
        // An empty version string counts as absent and does not overwrite the current value.
        if (!other.getVersionInfo().isEmpty()) {
          versionInfo_ = other.versionInfo_;
          bitField0_ |= 0x00000001;
          onChanged();
        }
        if (other.hasEcdsFilter()) {
          mergeEcdsFilter(other.getEcdsFilter());
        }
        if (other.hasLastUpdated()) {
          mergeLastUpdated(other.getLastUpdated());
        }
        if (other.hasErrorState()) {
          mergeErrorState(other.getErrorState());
        }
        // A non-zero status overwrites the target's status. Zero counts as unset and never
        // overwrites.
        if (other.clientStatus_ != 0) {
          setClientStatusValue(other.getClientStatusValue());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected right away rather than failing partway through nested
        // message parsing.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            // Tag = (field number << 3) | wire type. For example, field 1 length-delimited = 10,
            // field 2 = 18, field 3 = 26, field 4 = 34, and field 5 varint = 40. A tag of 0 means
            // end of input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                // readStringRequireUtf8 rejects invalid UTF-8 while parsing, so getVersionInfo
                // never decodes malformed bytes.
                versionInfo_ = input.readStringRequireUtf8();
                bitField0_ |= 0x00000001;
                break;
              } // case 10
              case 18: {
                input.readMessage(
                    getEcdsFilterFieldBuilder().getBuilder(),
                    extensionRegistry);
                bitField0_ |= 0x00000002;
                break;
              } // case 18
              case 26: {
                input.readMessage(
                    getLastUpdatedFieldBuilder().getBuilder(),
                    extensionRegistry);
                bitField0_ |= 0x00000004;
                break;
              } // case 26
              case 34: {
                input.readMessage(
                    getErrorStateFieldBuilder().getBuilder(),
                    extensionRegistry);
                bitField0_ |= 0x00000008;
                break;
              } // case 34
              case 40: {
                clientStatus_ = input.readEnum();
                bitField0_ |= 0x00000010;
                break;
              } // case 40
              default: {
                // Unrecognized fields are kept in the unknown field set so they survive a round
                // trip. A false return means an end-group tag ended this message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          throw e.unwrapIOException();
        } finally {
          onChanged();
        } // finally
        return this;
      }
      /**
       * Builder has-bits: 0x01 version_info, 0x02 ecds_filter, 0x04 last_updated, 0x08
       * error_state, 0x10 client_status.
       */
      private int bitField0_;

      private Object versionInfo_ = "";
      /**
       * <code>string version_info = 1;</code>
       * @return The versionInfo.
       */
      public String getVersionInfo() {
        Object ref = versionInfo_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          versionInfo_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string version_info = 1;</code>
       * @return The bytes for versionInfo.
       */
      public ByteString
          getVersionInfoBytes() {
        Object ref = versionInfo_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          versionInfo_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string version_info = 1;</code>
       * @param value The versionInfo to set.
       * @return This builder for chaining.
       */
      public Builder setVersionInfo(
          String value) {
        if (value == null) { throw new NullPointerException(); }
        versionInfo_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }
      /**
       * <code>string version_info = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearVersionInfo() {
        versionInfo_ = getDefaultInstance().getVersionInfo();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }
      /**
       * <code>string version_info = 1;</code>
       * @param value The bytes for versionInfo to set.
       * @return This builder for chaining.
       */
      public Builder setVersionInfoBytes(
          ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // The bytes must be valid UTF-8, matching the check done at parse time. Invalid input
        // throws here instead of surfacing later.
        checkByteStringIsUtf8(value);
        versionInfo_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      private Any ecdsFilter_;
      private SingleFieldBuilderV3<
          Any, Any.Builder, AnyOrBuilder> ecdsFilterBuilder_;
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       * @return Whether the ecdsFilter field is set.
       */
      public boolean hasEcdsFilter() {
        return ((bitField0_ & 0x00000002) != 0);
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       * @return The ecdsFilter.
       */
      public Any getEcdsFilter() {
        if (ecdsFilterBuilder_ == null) {
          return ecdsFilter_ == null ? Any.getDefaultInstance() : ecdsFilter_;
        } else {
          return ecdsFilterBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       */
      public Builder setEcdsFilter(Any value) {
        if (ecdsFilterBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ecdsFilter_ = value;
        } else {
          ecdsFilterBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       */
      public Builder setEcdsFilter(
          Any.Builder builderForValue) {
        if (ecdsFilterBuilder_ == null) {
          ecdsFilter_ = builderForValue.build();
        } else {
          ecdsFilterBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       */
      public Builder mergeEcdsFilter(Any value) {
        if (ecdsFilterBuilder_ == null) {
          // The value is merged field by field only when one is already set and is not the shared
          // default. Otherwise the incoming message replaces the field outright, which avoids
          // creating a builder.
          if (((bitField0_ & 0x00000002) != 0) &&
            ecdsFilter_ != null &&
            ecdsFilter_ != Any.getDefaultInstance()) {
            getEcdsFilterBuilder().mergeFrom(value);
          } else {
            ecdsFilter_ = value;
          }
        } else {
          ecdsFilterBuilder_.mergeFrom(value);
        }
        // When the field builder is active, ecdsFilter_ stays null, so this check skips the
        // has-bit and onChanged. The bit has already been set by getEcdsFilterBuilder in the merge
        // path.
        if (ecdsFilter_ != null) {
          bitField0_ |= 0x00000002;
          onChanged();
        }
        return this;
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       */
      public Builder clearEcdsFilter() {
        bitField0_ = (bitField0_ & ~0x00000002);
        ecdsFilter_ = null;
        if (ecdsFilterBuilder_ != null) {
          ecdsFilterBuilder_.dispose();
          ecdsFilterBuilder_ = null;
        }
        onChanged();
        return this;
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       */
      public Any.Builder getEcdsFilterBuilder() {
        // Asking for a mutable builder marks the field as present even if nothing is then written.
        // The message will serialize an empty submessage.
        bitField0_ |= 0x00000002;
        onChanged();
        return getEcdsFilterFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       */
      public AnyOrBuilder getEcdsFilterOrBuilder() {
        if (ecdsFilterBuilder_ != null) {
          return ecdsFilterBuilder_.getMessageOrBuilder();
        } else {
          return ecdsFilter_ == null ?
              Any.getDefaultInstance() : ecdsFilter_;
        }
      }
      /**
       * <code>.google.protobuf.Any ecds_filter = 2;</code>
       */
      private SingleFieldBuilderV3<
          Any, Any.Builder, AnyOrBuilder> 
          getEcdsFilterFieldBuilder() {
        if (ecdsFilterBuilder_ == null) {
          // The submessage moves into a field builder and the plain reference is nulled. From here
          // on, getters and merges must read ecdsFiltersBuilder_ or the field builder rather than
          // the field.
          ecdsFilterBuilder_ = new SingleFieldBuilderV3<
              Any, Any.Builder, AnyOrBuilder>(
                  getEcdsFilter(),
                  getParentForChildren(),
                  isClean());
          // The null marks that the field builder now holds the value. Getters check the builder
          // before this field.
          ecdsFilter_ = null;
        }
        return ecdsFilterBuilder_;
      }

      private Timestamp lastUpdated_;
      private SingleFieldBuilderV3<
          Timestamp, Timestamp.Builder, TimestampOrBuilder> lastUpdatedBuilder_;
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       * @return Whether the lastUpdated field is set.
       */
      public boolean hasLastUpdated() {
        return ((bitField0_ & 0x00000004) != 0);
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       * @return The lastUpdated.
       */
      public Timestamp getLastUpdated() {
        if (lastUpdatedBuilder_ == null) {
          return lastUpdated_ == null ? Timestamp.getDefaultInstance() : lastUpdated_;
        } else {
          return lastUpdatedBuilder_.getMessage();
        }
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       */
      public Builder setLastUpdated(Timestamp value) {
        if (lastUpdatedBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          lastUpdated_ = value;
        } else {
          lastUpdatedBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       */
      public Builder setLastUpdated(
          Timestamp.Builder builderForValue) {
        if (lastUpdatedBuilder_ == null) {
          lastUpdated_ = builderForValue.build();
        } else {
          lastUpdatedBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       */
      public Builder mergeLastUpdated(Timestamp value) {
        if (lastUpdatedBuilder_ == null) {
          if (((bitField0_ & 0x00000004) != 0) &&
            lastUpdated_ != null &&
            lastUpdated_ != Timestamp.getDefaultInstance()) {
            getLastUpdatedBuilder().mergeFrom(value);
          } else {
            lastUpdated_ = value;
          }
        } else {
          lastUpdatedBuilder_.mergeFrom(value);
        }
        // Same rule as mergeEcdsFilter: when lastUpdatedBuilder_ is active the field stays null
        // and the has-bit is not set here.
        if (lastUpdated_ != null) {
          bitField0_ |= 0x00000004;
          onChanged();
        }
        return this;
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       */
      public Builder clearLastUpdated() {
        bitField0_ = (bitField0_ & ~0x00000004);
        lastUpdated_ = null;
        if (lastUpdatedBuilder_ != null) {
          lastUpdatedBuilder_.dispose();
          lastUpdatedBuilder_ = null;
        }
        onChanged();
        return this;
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       */
      public Timestamp.Builder getLastUpdatedBuilder() {
        bitField0_ |= 0x00000004;
        onChanged();
        return getLastUpdatedFieldBuilder().getBuilder();
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       */
      public TimestampOrBuilder getLastUpdatedOrBuilder() {
        if (lastUpdatedBuilder_ != null) {
          return lastUpdatedBuilder_.getMessageOrBuilder();
        } else {
          return lastUpdated_ == null ?
              Timestamp.getDefaultInstance() : lastUpdated_;
        }
      }
      /**
       * <pre>
       * Timestamp when the message was received
       * </pre>
       *
       * <code>.google.protobuf.Timestamp last_updated = 3;</code>
       */
      private SingleFieldBuilderV3<
          Timestamp, Timestamp.Builder, TimestampOrBuilder> 
          getLastUpdatedFieldBuilder() {
        if (lastUpdatedBuilder_ == null) {
          lastUpdatedBuilder_ = new SingleFieldBuilderV3<
              Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                  getLastUpdated(),
                  getParentForChildren(),
                  isClean());
          lastUpdated_ = null;
        }
        return lastUpdatedBuilder_;
      }

      private UpdateFailureState errorState_;
      private SingleFieldBuilderV3<
          UpdateFailureState, UpdateFailureState.Builder, UpdateFailureStateOrBuilder> errorStateBuilder_;
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       * @return Whether the errorState field is set.
       */
      public boolean hasErrorState() {
        return ((bitField0_ & 0x00000008) != 0);
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       * @return The errorState.
       */
      public UpdateFailureState getErrorState() {
        if (errorStateBuilder_ == null) {
          return errorState_ == null ? UpdateFailureState.getDefaultInstance() : errorState_;
        } else {
          return errorStateBuilder_.getMessage();
        }
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       */
      public Builder setErrorState(UpdateFailureState value) {
        if (errorStateBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          errorState_ = value;
        } else {
          errorStateBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       */
      public Builder setErrorState(
          UpdateFailureState.Builder builderForValue) {
        if (errorStateBuilder_ == null) {
          errorState_ = builderForValue.build();
        } else {
          errorStateBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       */
      public Builder mergeErrorState(UpdateFailureState value) {
        if (errorStateBuilder_ == null) {
          if (((bitField0_ & 0x00000008) != 0) &&
            errorState_ != null &&
            errorState_ != UpdateFailureState.getDefaultInstance()) {
            getErrorStateBuilder().mergeFrom(value);
          } else {
            errorState_ = value;
          }
        } else {
          errorStateBuilder_.mergeFrom(value);
        }
        // Same rule as mergeEcdsFilter: when errorStateBuilder_ is active, errorState_ is null and
        // this step is skipped.
        if (errorState_ != null) {
          bitField0_ |= 0x00000008;
          onChanged();
        }
        return this;
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       */
      public Builder clearErrorState() {
        bitField0_ = (bitField0_ & ~0x00000008);
        errorState_ = null;
        if (errorStateBuilder_ != null) {
          errorStateBuilder_.dispose();
          errorStateBuilder_ = null;
        }
        onChanged();
        return this;
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       */
      public UpdateFailureState.Builder getErrorStateBuilder() {
        bitField0_ |= 0x00000008;
        onChanged();
        return getErrorStateFieldBuilder().getBuilder();
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       */
      public UpdateFailureStateOrBuilder getErrorStateOrBuilder() {
        if (errorStateBuilder_ != null) {
          return errorStateBuilder_.getMessageOrBuilder();
        } else {
          return errorState_ == null ?
              UpdateFailureState.getDefaultInstance() : errorState_;
        }
      }
      /**
       * <pre>
       * Set if the last ECDS update failed, this details the last received error state
       * </pre>
       *
       * <code>.envoy.admin.v3.UpdateFailureState error_state = 4;</code>
       */
      private SingleFieldBuilderV3<
          UpdateFailureState, UpdateFailureState.Builder, UpdateFailureStateOrBuilder> 
          getErrorStateFieldBuilder() {
        if (errorStateBuilder_ == null) {
          errorStateBuilder_ = new SingleFieldBuilderV3<
              UpdateFailureState, UpdateFailureState.Builder, UpdateFailureStateOrBuilder>(
                  getErrorState(),
                  getParentForChildren(),
                  isClean());
          errorState_ = null;
        }
        return errorStateBuilder_;
      }

      private int clientStatus_ = 0;
      /**
       * <pre>
       * ECDS resource status from the view of a client.
       * </pre>
       *
       * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
       * @return The enum numeric value on the wire for clientStatus.
       */
      @Override public int getClientStatusValue() {
        return clientStatus_;
      }
      /**
       * <pre>
       * ECDS resource status from the view of a client.
       * </pre>
       *
       * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
       * @param value The enum numeric value on the wire for clientStatus to set.
       * @return This builder for chaining.
       */
      public Builder setClientStatusValue(int value) {
        // Any int is accepted, including numbers with no enum constant. getClientStatus reports
        // those as UNRECOGNIZED.
        clientStatus_ = value;
        bitField0_ |= 0x00000010;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * ECDS resource status from the view of a client.
       * </pre>
       *
       * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
       * @return The clientStatus.
       */
      @Override
      public ClientResourceStatus getClientStatus() {
        ClientResourceStatus result = ClientResourceStatus.forNumber(clientStatus_);
        return result == null ? ClientResourceStatus.UNRECOGNIZED : result;
      }
      /**
       * <pre>
       * ECDS resource status from the view of a client.
       * </pre>
       *
       * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
       * @param value The clientStatus to set.
       * @return This builder for chaining.
       */
      public Builder setClientStatus(ClientResourceStatus value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // The enum's wire number is stored, so any enum constant can be set. A null value throws
        // before any state changes.
        bitField0_ |= 0x00000010;
        clientStatus_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <pre>
       * ECDS resource status from the view of a client.
       * </pre>
       *
       * <code>.envoy.admin.v3.ClientResourceStatus client_status = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearClientStatus() {
        bitField0_ = (bitField0_ & ~0x00000010);
        clientStatus_ = 0;
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig)
    }

    // @@protoc_insertion_point(class_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig)
    private static final EcdsFilterConfig DEFAULT_INSTANCE;
    static {
      // This shared instance has no fields set. getters fall back to it, and merge and toBuilder
      // compare against it by identity.
      DEFAULT_INSTANCE = new EcdsFilterConfig();
    }

    public static EcdsFilterConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<EcdsFilterConfig>
        PARSER = new AbstractParser<EcdsFilterConfig>() {
      @Override
      public EcdsFilterConfig parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Parsing goes through a builder, and buildPartial skips the isInitialized check. That is
        // harmless because this type has no required fields.
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // A parse failure still carries whatever was read so far as the unfinished message.
          // Callers can inspect partial data.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    public static Parser<EcdsFilterConfig> parser() {
      return PARSER;
    }

    @Override
    public Parser<EcdsFilterConfig> getParserForType() {
      return PARSER;
    }

    @Override
    public EcdsFilterConfig getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  public static final int ECDS_FILTERS_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private List<EcdsFilterConfig> ecdsFilters_;
  /**
   * <pre>
   * The filter config for all currently known filters
   * </pre>
   *
   * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
   */
  @Override
  public List<EcdsFilterConfig> getEcdsFiltersList() {
    // The list is immutable once built, because buildPartialRepeatedFields wraps it or a field
    // builder produces it.
    return ecdsFilters_;
  }
  /**
   * <pre>
   * The filter config for all currently known filters
   * </pre>
   *
   * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
   */
  @Override
  public List<? extends EcdsFilterConfigOrBuilder> 
      getEcdsFiltersOrBuilderList() {
    return ecdsFilters_;
  }
  /**
   * <pre>
   * The filter config for all currently known filters
   * </pre>
   *
   * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
   */
  @Override
  public int getEcdsFiltersCount() {
    return ecdsFilters_.size();
  }
  /**
   * <pre>
   * The filter config for all currently known filters
   * </pre>
   *
   * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
   */
  @Override
  public EcdsFilterConfig getEcdsFilters(int index) {
    return ecdsFilters_.get(index);
  }
  /**
   * <pre>
   * The filter config for all currently known filters
   * </pre>
   *
   * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
   */
  @Override
  public EcdsFilterConfigOrBuilder getEcdsFiltersOrBuilder(
      int index) {
    return ecdsFilters_.get(index);
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each filter is written as its own length-delimited field 1 record. An empty list writes
    // nothing.
    for (int i = 0; i < ecdsFilters_.size(); i++) {
      output.writeMessage(1, ecdsFilters_.get(i));
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < ecdsFilters_.size(); i++) {
      size += CodedOutputStream.computeMessageSize(1, ecdsFilters_.get(i));
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof EcdsConfigDump)) {
      return super.equals(obj);
    }
    EcdsConfigDump other = (EcdsConfigDump) obj;

    if (!getEcdsFiltersList()
        .equals(other.getEcdsFiltersList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // An empty list adds nothing, so an empty dump hashes the same as the default instance.
    if (getEcdsFiltersCount() > 0) {
      hash = (37 * hash) + ECDS_FILTERS_FIELD_NUMBER;
      hash = (53 * hash) + getEcdsFiltersList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static EcdsConfigDump parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static EcdsConfigDump parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static EcdsConfigDump parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static EcdsConfigDump parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static EcdsConfigDump parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static EcdsConfigDump parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static EcdsConfigDump parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static EcdsConfigDump parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static EcdsConfigDump parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static EcdsConfigDump parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static EcdsConfigDump parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static EcdsConfigDump parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(EcdsConfigDump prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Envoy's admin fill this message with all currently known ECDS filters
   * </pre>
   *
   * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump)
      EcdsConfigDumpOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              EcdsConfigDump.class, Builder.class);
    }

    // Construct using io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      // If the field builder exists, it is emptied rather than replaced, so builders already
      // handed out by getEcdsFiltersBuilderList are detached through it.
      if (ecdsFiltersBuilder_ == null) {
        ecdsFilters_ = Collections.emptyList();
      } else {
        ecdsFilters_ = null;
        ecdsFiltersBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return ConfigDumpSharedProto.internal_static_envoy_admin_v3_EcdsConfigDump_descriptor;
    }

    @Override
    public EcdsConfigDump getDefaultInstanceForType() {
      return EcdsConfigDump.getDefaultInstance();
    }

    @Override
    public EcdsConfigDump build() {
      EcdsConfigDump result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public EcdsConfigDump buildPartial() {
      EcdsConfigDump result = new EcdsConfigDump(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(EcdsConfigDump result) {
      if (ecdsFiltersBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          // The list is frozen before the message takes it. The ownership bit is then cleared so
          // the next builder write copies the list instead of changing the message's list.
          ecdsFilters_ = Collections.unmodifiableList(ecdsFilters_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.ecdsFilters_ = ecdsFilters_;
      } else {
        result.ecdsFilters_ = ecdsFiltersBuilder_.build();
      }
    }

    /**
     * There are no singular fields, so there is nothing to copy. The list is handled in
     * buildPartialRepeatedFields.
     */
    private void buildPartial0(EcdsConfigDump result) {
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof EcdsConfigDump) {
        return mergeFrom((EcdsConfigDump)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(EcdsConfigDump other) {
      // Merging the shared default is a no-op, so a borrowed list is never copied for nothing.
      if (other == EcdsConfigDump.getDefaultInstance()) return this;
      if (ecdsFiltersBuilder_ == null) {
        // If this builder holds no filters yet, it adopts the other message's immutable list
        // without copying. The ownership bit is cleared so a later add copies first.
        if (!other.ecdsFilters_.isEmpty()) {
          if (ecdsFilters_.isEmpty()) {
            ecdsFilters_ = other.ecdsFilters_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureEcdsFiltersIsMutable();
            ecdsFilters_.addAll(other.ecdsFilters_);
          }
          onChanged();
        }
      } else {
        if (!other.ecdsFilters_.isEmpty()) {
          // An empty field builder is dropped so the other list can be adopted directly. It is
          // re-created only when alwaysUseFieldBuilders forces field builders.
          if (ecdsFiltersBuilder_.isEmpty()) {
            ecdsFiltersBuilder_.dispose();
            ecdsFiltersBuilder_ = null;
            ecdsFilters_ = other.ecdsFilters_;
            bitField0_ = (bitField0_ & ~0x00000001);
            ecdsFiltersBuilder_ = 
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getEcdsFiltersFieldBuilder() : null;
          } else {
            ecdsFiltersBuilder_.addAllMessages(other.ecdsFilters_);
          }
        }
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Each occurrence of tag 10 adds one filter. Repeated elements are appended in the
              // order they appear on the wire.
              EcdsFilterConfig m =
                  input.readMessage(
                      EcdsFilterConfig.parser(),
                      extensionRegistry);
              if (ecdsFiltersBuilder_ == null) {
                // Each parsed element is added to a list this builder owns, because the list may
                // still be the shared empty list.
                ensureEcdsFiltersIsMutable();
                ecdsFilters_.add(m);
              } else {
                ecdsFiltersBuilder_.addMessage(m);
              }
              break;
            } // case 10
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        throw e.unwrapIOException();
      } finally {
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x01 here does not mean presence. It means ecdsFilters_ is a private ArrayList that this
     * builder owns and may mutate. When the bit is clear, the list may be shared with a built
     * message or another message.
     */
    private int bitField0_;

    private List<EcdsFilterConfig> ecdsFilters_ =
      Collections.emptyList();
    /**
     * Copy-on-write. A list shared through mergeFrom or buildPartial is never modified in place.
     * It is copied the first time this builder writes to it.
     */
    private void ensureEcdsFiltersIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        ecdsFilters_ = new ArrayList<EcdsFilterConfig>(ecdsFilters_);
        bitField0_ |= 0x00000001;
       }
    }

    private RepeatedFieldBuilderV3<
        EcdsFilterConfig, EcdsFilterConfig.Builder, EcdsFilterConfigOrBuilder> ecdsFiltersBuilder_;

    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public List<EcdsFilterConfig> getEcdsFiltersList() {
      if (ecdsFiltersBuilder_ == null) {
        // The view is read-only. Callers must use the add and set methods so
        // ensureEcdsFiltersIsMutable runs first.
        return Collections.unmodifiableList(ecdsFilters_);
      } else {
        return ecdsFiltersBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public int getEcdsFiltersCount() {
      if (ecdsFiltersBuilder_ == null) {
        return ecdsFilters_.size();
      } else {
        return ecdsFiltersBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public EcdsFilterConfig getEcdsFilters(int index) {
      if (ecdsFiltersBuilder_ == null) {
        return ecdsFilters_.get(index);
      } else {
        return ecdsFiltersBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder setEcdsFilters(
        int index, EcdsFilterConfig value) {
      if (ecdsFiltersBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEcdsFiltersIsMutable();
        ecdsFilters_.set(index, value);
        onChanged();
      } else {
        ecdsFiltersBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder setEcdsFilters(
        int index, EcdsFilterConfig.Builder builderForValue) {
      if (ecdsFiltersBuilder_ == null) {
        ensureEcdsFiltersIsMutable();
        ecdsFilters_.set(index, builderForValue.build());
        onChanged();
      } else {
        ecdsFiltersBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder addEcdsFilters(EcdsFilterConfig value) {
      if (ecdsFiltersBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEcdsFiltersIsMutable();
        ecdsFilters_.add(value);
        onChanged();
      } else {
        ecdsFiltersBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder addEcdsFilters(
        int index, EcdsFilterConfig value) {
      if (ecdsFiltersBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureEcdsFiltersIsMutable();
        ecdsFilters_.add(index, value);
        onChanged();
      } else {
        ecdsFiltersBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder addEcdsFilters(
        EcdsFilterConfig.Builder builderForValue) {
      if (ecdsFiltersBuilder_ == null) {
        ensureEcdsFiltersIsMutable();
        ecdsFilters_.add(builderForValue.build());
        onChanged();
      } else {
        ecdsFiltersBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder addEcdsFilters(
        int index, EcdsFilterConfig.Builder builderForValue) {
      if (ecdsFiltersBuilder_ == null) {
        ensureEcdsFiltersIsMutable();
        ecdsFilters_.add(index, builderForValue.build());
        onChanged();
      } else {
        ecdsFiltersBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder addAllEcdsFilters(
        Iterable<? extends EcdsFilterConfig> values) {
      if (ecdsFiltersBuilder_ == null) {
        ensureEcdsFiltersIsMutable();
        // Each element is checked for null while being added. A null element throws, though
        // elements added before it may stay in the list.
        AbstractMessageLite.Builder.addAll(
            values, ecdsFilters_);
        onChanged();
      } else {
        ecdsFiltersBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder clearEcdsFilters() {
      if (ecdsFiltersBuilder_ == null) {
        ecdsFilters_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        ecdsFiltersBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public Builder removeEcdsFilters(int index) {
      if (ecdsFiltersBuilder_ == null) {
        ensureEcdsFiltersIsMutable();
        ecdsFilters_.remove(index);
        onChanged();
      } else {
        ecdsFiltersBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public EcdsFilterConfig.Builder getEcdsFiltersBuilder(
        int index) {
      return getEcdsFiltersFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public EcdsFilterConfigOrBuilder getEcdsFiltersOrBuilder(
        int index) {
      if (ecdsFiltersBuilder_ == null) {
        // Without a field builder the stored immutable message is returned. Getting a live view
        // requires getEcdsFiltersBuilder, which creates the field builder.
        return ecdsFilters_.get(index);  } else {
        return ecdsFiltersBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public List<? extends EcdsFilterConfigOrBuilder> 
         getEcdsFiltersOrBuilderList() {
      if (ecdsFiltersBuilder_ != null) {
        return ecdsFiltersBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(ecdsFilters_);
      }
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public EcdsFilterConfig.Builder addEcdsFiltersBuilder() {
      return getEcdsFiltersFieldBuilder().addBuilder(
          EcdsFilterConfig.getDefaultInstance());
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public EcdsFilterConfig.Builder addEcdsFiltersBuilder(
        int index) {
      return getEcdsFiltersFieldBuilder().addBuilder(
          index, EcdsFilterConfig.getDefaultInstance());
    }
    /**
     * <pre>
     * The filter config for all currently known filters
     * </pre>
     *
     * <code>repeated .envoy.admin.v3.EcdsConfigDump.EcdsFilterConfig ecds_filters = 1;</code>
     */
    public List<EcdsFilterConfig.Builder> 
         getEcdsFiltersBuilderList() {
      return getEcdsFiltersFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        EcdsFilterConfig, EcdsFilterConfig.Builder, EcdsFilterConfigOrBuilder> 
        getEcdsFiltersFieldBuilder() {
      // Once the field builder exists it owns the elements, and ecdsFilters_ is set to null. From
      // then on every accessor must go through ecdsFiltersBuilder_. The ownership bit tells the
      // builder whether it may mutate the list it was handed.
      if (ecdsFiltersBuilder_ == null) {
        ecdsFiltersBuilder_ = new RepeatedFieldBuilderV3<
            EcdsFilterConfig, EcdsFilterConfig.Builder, EcdsFilterConfigOrBuilder>(
                ecdsFilters_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        ecdsFilters_ = null;
      }
      return ecdsFiltersBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump)
  }

  // @@protoc_insertion_point(class_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.admin.v3.EcdsConfigDump)
  private static final EcdsConfigDump DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new EcdsConfigDump();
  }

  public static EcdsConfigDump getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<EcdsConfigDump>
      PARSER = new AbstractParser<EcdsConfigDump>() {
    @Override
    public EcdsConfigDump parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<EcdsConfigDump> parser() {
    return PARSER;
  }

  @Override
  public Parser<EcdsConfigDump> getParserForType() {
    return PARSER;
  }

  @Override
  public EcdsConfigDump getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
