/*
 * Holds an immutable router-filter configuration with six fields, turns it into protobuf wire
 * bytes and reads it back. The nested Builder gathers values through setters, merges or stream
 * parsing, and its buildPartial copies them into a new Router. PARSER parses by creating a fresh
 * Builder, running its stream mergeFrom, and then calling buildPartial. In both classes bitField0_
 * records which fields were set; in the builder it also records whether the builder owns its
 * upstream-log list. Serialized size and hash code are computed once and cached, because a built
 * message no longer changes.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.http.router.v2;

/**
 * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.http.router.v2.Router}
 */
public final class Router extends
    com.google.protobuf.GeneratedMessageV3 implements
    RouterOrBuilder {
private static final long serialVersionUID = 0L;
  // Use Router.newBuilder() to construct.
  private Router(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance. Both repeated fields start as immutable empty
   * lists, so the list getters return an empty list and not null.
   */
  private Router() {
    upstreamLog_ = java.util.Collections.emptyList();
    strictCheckHeaders_ = com.google.protobuf.LazyStringArrayList.emptyList();
  }

  /**
   * Lets the protobuf runtime create an empty Router reflectively, without going through a
   * Builder.
   */
  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new Router();
  }

  /**
   * The descriptor comes from RouterProto and drives reflection-based access, such as setField and
   * the base-class equals fallback.
   */
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return RouterProto.internal_static_envoy_config_filter_http_router_v2_Router_descriptor;
  }

  /**
   * The accessor table is wired to Router and Builder on first use, so reflective getters and
   * setters can find the typed methods.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return RouterProto.internal_static_envoy_config_filter_http_router_v2_Router_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            Router.class, Builder.class);
  }

  /**
   * Only bit 0x1 is used in the message: it marks dynamicStats as present. buildPartial0 copies it
   * from the builder, and the other builder bits never reach the message.
   */
  private int bitField0_;
  public static final int DYNAMIC_STATS_FIELD_NUMBER = 1;
  /**
   * Stays null when the field was never set; the getters below substitute
   * BoolValue.getDefaultInstance().
   */
  private com.google.protobuf.BoolValue dynamicStats_;
  /**
   * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
   * @return Whether the dynamicStats field is set.
   */
  @Override
  public boolean hasDynamicStats() {
    // Presence is read from the bit and not from a null check, so an explicitly set default
    // BoolValue still counts as present and is serialized.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
   * @return The dynamicStats.
   */
  @Override
  public com.google.protobuf.BoolValue getDynamicStats() {
    // Never returns null. An unset field reads as the default BoolValue, so use hasDynamicStats to
    // tell unset from set-to-default.
    return dynamicStats_ == null ? com.google.protobuf.BoolValue.getDefaultInstance() : dynamicStats_;
  }
  /**
   * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
   */
  @Override
  public com.google.protobuf.BoolValueOrBuilder getDynamicStatsOrBuilder() {
    return dynamicStats_ == null ? com.google.protobuf.BoolValue.getDefaultInstance() : dynamicStats_;
  }

  public static final int START_CHILD_SPAN_FIELD_NUMBER = 2;
  /**
   * Plain proto3 scalar with no presence tracking: false is both the default and "unset", and
   * false is never written to the wire.
   */
  private boolean startChildSpan_ = false;
  /**
   * <code>bool start_child_span = 2;</code>
   * @return The startChildSpan.
   */
  @Override
  public boolean getStartChildSpan() {
    return startChildSpan_;
  }

  public static final int UPSTREAM_LOG_FIELD_NUMBER = 3;
  /**
   * Holds the list the builder handed over, either an unmodifiable wrapper or the list from a
   * RepeatedFieldBuilderV3, so callers cannot change a built message through the getter.
   */
  @SuppressWarnings("serial")
  private java.util.List<io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog> upstreamLog_;
  /**
   * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
   */
  @Override
  public java.util.List<io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog> getUpstreamLogList() {
    // Returns the stored list itself, with no copy. Its immutability comes from how
    // buildPartialRepeatedFields set it up.
    return upstreamLog_;
  }
  /**
   * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
   */
  @Override
  public java.util.List<? extends io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLogOrBuilder> 
      getUpstreamLogOrBuilderList() {
    return upstreamLog_;
  }
  /**
   * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
   */
  @Override
  public int getUpstreamLogCount() {
    return upstreamLog_.size();
  }
  /**
   * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
   */
  @Override
  public io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog getUpstreamLog(int index) {
    // Delegates to List.get, so an index outside 0..count-1 throws IndexOutOfBoundsException.
    return upstreamLog_.get(index);
  }
  /**
   * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
   */
  @Override
  public io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLogOrBuilder getUpstreamLogOrBuilder(
      int index) {
    return upstreamLog_.get(index);
  }

  public static final int SUPPRESS_ENVOY_HEADERS_FIELD_NUMBER = 4;
  private boolean suppressEnvoyHeaders_ = false;
  /**
   * <code>bool suppress_envoy_headers = 4;</code>
   * @return The suppressEnvoyHeaders.
   */
  @Override
  public boolean getSuppressEnvoyHeaders() {
    return suppressEnvoyHeaders_;
  }

  public static final int STRICT_CHECK_HEADERS_FIELD_NUMBER = 5;
  /**
   * LazyStringArrayList can store each element as a String or as raw UTF-8 bytes and converts
   * between them on access. This lets parsing keep bytes and lets the getters return text.
   */
  @SuppressWarnings("serial")
  private com.google.protobuf.LazyStringArrayList strictCheckHeaders_ =
      com.google.protobuf.LazyStringArrayList.emptyList();
  /**
   * <code>repeated string strict_check_headers = 5;</code>
   * @return A list containing the strictCheckHeaders.
   */
  public com.google.protobuf.ProtocolStringList
      getStrictCheckHeadersList() {
    return strictCheckHeaders_;
  }
  /**
   * <code>repeated string strict_check_headers = 5;</code>
   * @return The count of strictCheckHeaders.
   */
  public int getStrictCheckHeadersCount() {
    return strictCheckHeaders_.size();
  }
  /**
   * <code>repeated string strict_check_headers = 5;</code>
   * @param index The index of the element to return.
   * @return The strictCheckHeaders at the given index.
   */
  public String getStrictCheckHeaders(int index) {
    // Returns the element as a String, decoding stored bytes on first access if needed.
    return strictCheckHeaders_.get(index);
  }
  /**
   * <code>repeated string strict_check_headers = 5;</code>
   * @param index The index of the value to return.
   * @return The bytes of the strictCheckHeaders at the given index.
   */
  public com.google.protobuf.ByteString
      getStrictCheckHeadersBytes(int index) {
    // Returns the element as UTF-8 bytes, which is what the wire format needs.
    return strictCheckHeaders_.getByteString(index);
  }

  public static final int RESPECT_EXPECTED_RQ_TIMEOUT_FIELD_NUMBER = 6;
  private boolean respectExpectedRqTimeout_ = false;
  /**
   * <code>bool respect_expected_rq_timeout = 6;</code>
   * @return The respectExpectedRqTimeout.
   */
  @Override
  public boolean getRespectExpectedRqTimeout() {
    return respectExpectedRqTimeout_;
  }

  /**
   * Cache of the initialization check: -1 not yet computed, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so there is nothing to check and the answer is cached as
    // true.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in ascending field-number order. The message field is written only when its
   * presence bit is set, booleans only when true, and each list element as its own tagged entry.
   * Unknown fields from parsing are appended last, so they survive a round trip.
   */
  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getDynamicStats());
    }
    if (startChildSpan_ != false) {
      output.writeBool(2, startChildSpan_);
    }
    for (int i = 0; i < upstreamLog_.size(); i++) {
      output.writeMessage(3, upstreamLog_.get(i));
    }
    if (suppressEnvoyHeaders_ != false) {
      output.writeBool(4, suppressEnvoyHeaders_);
    }
    for (int i = 0; i < strictCheckHeaders_.size(); i++) {
      // getRaw passes the element in its stored form (String or ByteString), so no conversion
      // happens only to write it.
      com.google.protobuf.GeneratedMessageV3.writeString(output, 5, strictCheckHeaders_.getRaw(i));
    }
    if (respectExpectedRqTimeout_ != false) {
      output.writeBool(6, respectExpectedRqTimeout_);
    }
    getUnknownFields().writeTo(output);
  }

  /**
   * Cached in memoizedSize, where -1 means not yet computed. The cache stays valid because a built
   * message never changes.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the length prefix and the nested body, so a set
      // dynamicStats adds at least two bytes even when its body is empty.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, getDynamicStats());
    }
    if (startChildSpan_ != false) {
      // A true boolean at field 2 costs one tag byte plus one value byte, so this adds 2.
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(2, startChildSpan_);
    }
    for (int i = 0; i < upstreamLog_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, upstreamLog_.get(i));
    }
    if (suppressEnvoyHeaders_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(4, suppressEnvoyHeaders_);
    }
    {
      // First sums each string's length prefix plus its UTF-8 body. Each element then needs one
      // tag byte, because the tag for field 5 with length-delimited wire type is (5 << 3) | 2 =
      // 42, which fits in one varint byte. Example: ["a","bc"] gives data (1+1)+(1+2)=5, plus 2
      // tag bytes, for 7.
      int dataSize = 0;
      for (int i = 0; i < strictCheckHeaders_.size(); i++) {
        dataSize += computeStringSizeNoTag(strictCheckHeaders_.getRaw(i));
      }
      size += dataSize;
      size += 1 * getStrictCheckHeadersList().size();
    }
    if (respectExpectedRqTimeout_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(6, respectExpectedRqTimeout_);
    }
    // Unknown fields count toward the size, matching what writeTo emits.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Two Routers are equal when every field matches. For dynamicStats, presence is compared first,
   * so unset and set-to-default are not equal. A non-Router argument falls back to the base-class
   * comparison.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof Router)) {
      return super.equals(obj);
    }
    Router other = (Router) obj;

    if (hasDynamicStats() != other.hasDynamicStats()) return false;
    if (hasDynamicStats()) {
      if (!getDynamicStats()
          .equals(other.getDynamicStats())) return false;
    }
    if (getStartChildSpan()
        != other.getStartChildSpan()) return false;
    if (!getUpstreamLogList()
        .equals(other.getUpstreamLogList())) return false;
    if (getSuppressEnvoyHeaders()
        != other.getSuppressEnvoyHeaders()) return false;
    if (!getStrictCheckHeadersList()
        .equals(other.getStrictCheckHeadersList())) return false;
    if (getRespectExpectedRqTimeout()
        != other.getRespectExpectedRqTimeout()) return false;
    // Unknown fields must match too, so two messages that differ only in unrecognized wire data
    // are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  /**
   * memoizedHashCode uses 0 for "not computed". A hash that really comes out as 0 is therefore
   * recomputed on every call, with the same result.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor, then each field number and value with fixed primes. Optional and
    // repeated fields are mixed in only when present or non-empty, which keeps the hash consistent
    // with equals. The three booleans are always mixed in, whatever their value.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasDynamicStats()) {
      hash = (37 * hash) + DYNAMIC_STATS_FIELD_NUMBER;
      hash = (53 * hash) + getDynamicStats().hashCode();
    }
    hash = (37 * hash) + START_CHILD_SPAN_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getStartChildSpan());
    if (getUpstreamLogCount() > 0) {
      hash = (37 * hash) + UPSTREAM_LOG_FIELD_NUMBER;
      hash = (53 * hash) + getUpstreamLogList().hashCode();
    }
    hash = (37 * hash) + SUPPRESS_ENVOY_HEADERS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getSuppressEnvoyHeaders());
    if (getStrictCheckHeadersCount() > 0) {
      hash = (37 * hash) + STRICT_CHECK_HEADERS_FIELD_NUMBER;
      hash = (53 * hash) + getStrictCheckHeadersList().hashCode();
    }
    hash = (37 * hash) + RESPECT_EXPECTED_RQ_TIMEOUT_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getRespectExpectedRqTimeout());
    // Unknown fields take part here because equals compares them as well.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER. Malformed input raises
   * InvalidProtocolBufferException, and the exception carries whatever part of the message was
   * parsed before the error.
   */
  public static Router parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Router parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Router parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Router parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Router parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Router parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Router parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // For stream input, parseWithIOException rethrows an underlying I/O failure as the original
    // IOException instead of a protobuf-specific wrapper.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static Router parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * be read one after another from a single stream.
   */
  public static Router parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static Router parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static Router parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static Router parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Lets generic code obtain a Router builder through the Message interface.
   */
  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, so the new builder has every field unset.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies the prototype's fields with the usual merge rules. Since the builder starts empty, the
   * result equals the prototype.
   */
  public static Builder newBuilder(Router prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom and returns a plain empty
    // Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * The parent builder is told of changes through onChanged, so edits made inside a nested builder
   * invalidate the parent's cached state.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.http.router.v2.Router}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      RouterOrBuilder {
    /**
     * The Builder exposes the same descriptor as the message, so reflective setters on the builder
     * resolve against the same field definitions.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return RouterProto.internal_static_envoy_config_filter_http_router_v2_Router_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return RouterProto.internal_static_envoy_config_filter_http_router_v2_Router_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Router.class, Builder.class);
    }

    // Construct using io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.http.router.v2.Router.newBuilder()
    private Builder() {
      // When field builders are forced, they are created now rather than on first nested access.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * GeneratedMessageV3.alwaysUseFieldBuilders switches both nested fields to their field-builder
     * form at once, so that code path is exercised from the start.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getDynamicStatsFieldBuilder();
        getUpstreamLogFieldBuilder();
      }
    }
    /**
     * Resets every field to its default. The dynamicStats field builder is disposed and dropped,
     * which detaches it from this builder. The upstream-log field builder, if one exists, is kept
     * but emptied, and upstreamLog_ stays null while it holds the data.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      dynamicStats_ = null;
      if (dynamicStatsBuilder_ != null) {
        dynamicStatsBuilder_.dispose();
        dynamicStatsBuilder_ = null;
      }
      startChildSpan_ = false;
      if (upstreamLogBuilder_ == null) {
        upstreamLog_ = java.util.Collections.emptyList();
      } else {
        // Only one of upstreamLog_ and upstreamLogBuilder_ holds the list at a time; while the
        // field builder exists, the plain list must stay null.
        upstreamLog_ = null;
        upstreamLogBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      suppressEnvoyHeaders_ = false;
      strictCheckHeaders_ =
          com.google.protobuf.LazyStringArrayList.emptyList();
      respectExpectedRqTimeout_ = false;
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return RouterProto.internal_static_envoy_config_filter_http_router_v2_Router_descriptor;
    }

    @Override
    public Router getDefaultInstanceForType() {
      return Router.getDefaultInstance();
    }

    @Override
    public Router build() {
      // build adds only the isInitialized check to buildPartial. It cannot fail here, because
      // isInitialized returns true.
      Router result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public Router buildPartial() {
      // Creates the message first, then moves the repeated field, then the other fields. The last
      // step runs only if some bit is still set, since otherwise the result already holds every
      // default.
      Router result = new Router(this);
      buildPartialRepeatedFields(result);
      // The ownership bit 0x4 is cleared inside buildPartialRepeatedFields before this test, so a
      // builder that only owns a list but set nothing else skips buildPartial0.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Hands the list to the result. An owned ArrayList is wrapped as unmodifiable and bit 0x4 is
     * cleared, so result and builder share one list until the builder's next edit copies it.
     * Example: add two logs, build, then add a third: the built message still has two entries.
     */
    private void buildPartialRepeatedFields(Router result) {
      if (upstreamLogBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          upstreamLog_ = java.util.Collections.unmodifiableList(upstreamLog_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.upstreamLog_ = upstreamLog_;
      } else {
        result.upstreamLog_ = upstreamLogBuilder_.build();
      }
    }

    /**
     * Copies each field whose builder bit is set. Only dynamicStats carries presence into the
     * result (bit 0x1). The booleans are copied as values, and an unset boolean keeps its default
     * of false.
     */
    private void buildPartial0(Router result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // When a field builder exists it holds the value, so its build() result is taken;
        // otherwise the plain value, which may be null, is used.
        result.dynamicStats_ = dynamicStatsBuilder_ == null
            ? dynamicStats_
            : dynamicStatsBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.startChildSpan_ = startChildSpan_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.suppressEnvoyHeaders_ = suppressEnvoyHeaders_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        // Freezes the builder's string list before sharing it. ensureStrictCheckHeadersIsMutable
        // tests isModifiable, so the builder's next edit copies the list instead of changing the
        // built message.
        strictCheckHeaders_.makeImmutable();
        result.strictCheckHeaders_ = strictCheckHeaders_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.respectExpectedRqTimeout_ = respectExpectedRqTimeout_;
      }
      // OR-ed in so any bits the result already holds are kept.
      result.bitField0_ |= to_bitField0_;
    }

    /**
     * This and the reflective overrides below only narrow the return type to Builder for call
     * chaining; the work is done by the base class.
     */
    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    /**
     * A Router argument takes the typed merge below. Any other message goes through the base
     * class, which merges reflectively by descriptor.
     */
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof Router) {
        return mergeFrom((Router)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Merge rules: dynamicStats is merged into any existing value; each boolean is overwritten
     * only when the other's value is true; both lists are appended; unknown fields are merged.
     * Example: this startChildSpan true, other false: it stays true, since false is never copied.
     */
    public Builder mergeFrom(Router other) {
      // Merging the default instance changes nothing, so it returns at once and skips the
      // onChanged notification.
      if (other == Router.getDefaultInstance()) return this;
      if (other.hasDynamicStats()) {
        mergeDynamicStats(other.getDynamicStats());
      }
      if (other.getStartChildSpan() != false) {
        setStartChildSpan(other.getStartChildSpan());
      }
      if (upstreamLogBuilder_ == null) {
        if (!other.upstreamLog_.isEmpty()) {
          // An empty local list simply adopts the other message's list by reference. Bit 0x4 is
          // cleared to show the builder does not own it, so the next write copies it first.
          if (upstreamLog_.isEmpty()) {
            upstreamLog_ = other.upstreamLog_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureUpstreamLogIsMutable();
            upstreamLog_.addAll(other.upstreamLog_);
          }
          onChanged();
        }
      } else {
        if (!other.upstreamLog_.isEmpty()) {
          // An empty field builder is thrown away and the list adopted directly. The field builder
          // is recreated only when field builders are forced.
          if (upstreamLogBuilder_.isEmpty()) {
            upstreamLogBuilder_.dispose();
            upstreamLogBuilder_ = null;
            upstreamLog_ = other.upstreamLog_;
            bitField0_ = (bitField0_ & ~0x00000004);
            upstreamLogBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getUpstreamLogFieldBuilder() : null;
          } else {
            // A non-empty field builder keeps its entries and appends the other message's entries
            // after them.
            upstreamLogBuilder_.addAllMessages(other.upstreamLog_);
          }
        }
      }
      if (other.getSuppressEnvoyHeaders() != false) {
        setSuppressEnvoyHeaders(other.getSuppressEnvoyHeaders());
      }
      // The other message's list is adopted by reference when the local one is empty. Bit 0x10 is
      // set so buildPartial0 copies the field. The adopted list is frozen, and since mutability is
      // judged by isModifiable, any later add copies it first.
      if (!other.strictCheckHeaders_.isEmpty()) {
        if (strictCheckHeaders_.isEmpty()) {
          strictCheckHeaders_ = other.strictCheckHeaders_;
          bitField0_ |= 0x00000010;
        } else {
          ensureStrictCheckHeadersIsMutable();
          strictCheckHeaders_.addAll(other.strictCheckHeaders_);
        }
        onChanged();
      }
      if (other.getRespectExpectedRqTimeout() != false) {
        setRespectExpectedRqTimeout(other.getRespectExpectedRqTimeout());
      }
      // Unknown fields from both sides are combined, so data this class cannot interpret is not
      // lost in a merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    /**
     * There are no required fields, so a builder is always ready to build.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Reads tags until tag 0 (end of input) or an end-group tag. A tag is (fieldNumber << 3) |
     * wireType: 10 is field 1 length-delimited, 16 is field 2 varint, 26 is field 3, 32 is field
     * 4, 42 is field 5 and 48 is field 6.
     */
    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected up front instead of failing later inside a nested readMessage.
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
              // Parses straight into the nested builder. If field 1 appears more than once in the
              // input, the later occurrences merge into the earlier one instead of replacing it.
              input.readMessage(
                  getDynamicStatsFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              // For a scalar that appears more than once, the last occurrence wins; the bit
              // records that it was set.
              startChildSpan_ = input.readBool();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 26: {
              // Each occurrence of field 3 is parsed as a complete AccessLog and appended, so
              // input order is kept.
              io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog m =
                  input.readMessage(
                      io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.parser(),
                      extensionRegistry);
              if (upstreamLogBuilder_ == null) {
                ensureUpstreamLogIsMutable();
                upstreamLog_.add(m);
              } else {
                upstreamLogBuilder_.addMessage(m);
              }
              break;
            } // case 26
            case 32: {
              suppressEnvoyHeaders_ = input.readBool();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 42: {
              // Bytes that are not valid UTF-8 make this read throw, so the string list only ever
              // receives valid text from parsing.
              String s = input.readStringRequireUtf8();
              ensureStrictCheckHeadersIsMutable();
              strictCheckHeaders_.add(s);
              break;
            } // case 42
            case 48: {
              respectExpectedRqTimeout_ = input.readBool();
              bitField0_ |= 0x00000020;
              break;
            } // case 48
            default: {
              // Unrecognized fields are kept as unknown fields. A false return means an end-group
              // tag was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException gives back the original IOException when the parse failure came from
        // the stream.
        throw e.unwrapIOException();
      } finally {
        // Runs even after a failure, so parents learn of the fields that were already parsed;
        // PARSER builds a partial message from that same state.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bits: 0x1 dynamicStats set, 0x2 startChildSpan set, 0x4 the builder owns a private mutable
     * upstreamLog_, 0x8 suppressEnvoyHeaders set, 0x10 strictCheckHeaders must be copied on build,
     * 0x20 respectExpectedRqTimeout set.
     */
    private int bitField0_;

    private com.google.protobuf.BoolValue dynamicStats_;
    /**
     * Created on demand. Once it exists it owns the value and dynamicStats_ is set to null, so
     * readers must check which of the two is active.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.google.protobuf.BoolValue, com.google.protobuf.BoolValue.Builder, com.google.protobuf.BoolValueOrBuilder> dynamicStatsBuilder_;
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     * @return Whether the dynamicStats field is set.
     */
    public boolean hasDynamicStats() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     * @return The dynamicStats.
     */
    public com.google.protobuf.BoolValue getDynamicStats() {
      // Reads from whichever of dynamicStats_ and dynamicStatsBuilder_ currently holds the value,
      // and falls back to the default instance when neither does.
      if (dynamicStatsBuilder_ == null) {
        return dynamicStats_ == null ? com.google.protobuf.BoolValue.getDefaultInstance() : dynamicStats_;
      } else {
        return dynamicStatsBuilder_.getMessage();
      }
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     */
    public Builder setDynamicStats(com.google.protobuf.BoolValue value) {
      // A null value is rejected on the plain path before the field changes. Either path marks the
      // field present.
      if (dynamicStatsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        dynamicStats_ = value;
      } else {
        dynamicStatsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     */
    public Builder setDynamicStats(
        com.google.protobuf.BoolValue.Builder builderForValue) {
      if (dynamicStatsBuilder_ == null) {
        // Takes a snapshot with build(), so later edits to the caller's builder do not reach this
        // field.
        dynamicStats_ = builderForValue.build();
      } else {
        dynamicStatsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     */
    public Builder mergeDynamicStats(com.google.protobuf.BoolValue value) {
      // An existing non-default value is merged field by field through a nested builder. Otherwise
      // the incoming value replaces the field directly, which also covers the unset case.
      if (dynamicStatsBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0) &&
          dynamicStats_ != null &&
          dynamicStats_ != com.google.protobuf.BoolValue.getDefaultInstance()) {
          getDynamicStatsBuilder().mergeFrom(value);
        } else {
          dynamicStats_ = value;
        }
      } else {
        dynamicStatsBuilder_.mergeFrom(value);
      }
      if (dynamicStats_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     */
    public Builder clearDynamicStats() {
      // Drops both storage forms. Disposing the field builder detaches it, so stale nested
      // builders no longer notify this one.
      bitField0_ = (bitField0_ & ~0x00000001);
      dynamicStats_ = null;
      if (dynamicStatsBuilder_ != null) {
        dynamicStatsBuilder_.dispose();
        dynamicStatsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     */
    public com.google.protobuf.BoolValue.Builder getDynamicStatsBuilder() {
      // Marks the field present even if the caller never edits the returned builder. An untouched
      // call therefore still puts an empty BoolValue under field 1 on build.
      bitField0_ |= 0x00000001;
      onChanged();
      return getDynamicStatsFieldBuilder().getBuilder();
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     */
    public com.google.protobuf.BoolValueOrBuilder getDynamicStatsOrBuilder() {
      // Gives read access without creating a field builder, so merely reading does not switch the
      // field to the builder form.
      if (dynamicStatsBuilder_ != null) {
        return dynamicStatsBuilder_.getMessageOrBuilder();
      } else {
        return dynamicStats_ == null ?
            com.google.protobuf.BoolValue.getDefaultInstance() : dynamicStats_;
      }
    }
    /**
     * <code>.google.protobuf.BoolValue dynamic_stats = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        com.google.protobuf.BoolValue, com.google.protobuf.BoolValue.Builder, com.google.protobuf.BoolValueOrBuilder> 
        getDynamicStatsFieldBuilder() {
      // The field builder is seeded with the current value and takes it over, which is why
      // dynamicStats_ is set to null right after.
      if (dynamicStatsBuilder_ == null) {
        dynamicStatsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            com.google.protobuf.BoolValue, com.google.protobuf.BoolValue.Builder, com.google.protobuf.BoolValueOrBuilder>(
                getDynamicStats(),
                getParentForChildren(),
                isClean());
        dynamicStats_ = null;
      }
      return dynamicStatsBuilder_;
    }

    private boolean startChildSpan_ ;
    /**
     * <code>bool start_child_span = 2;</code>
     * @return The startChildSpan.
     */
    @Override
    public boolean getStartChildSpan() {
      return startChildSpan_;
    }
    /**
     * <code>bool start_child_span = 2;</code>
     * @param value The startChildSpan to set.
     * @return This builder for chaining.
     */
    public Builder setStartChildSpan(boolean value) {

      // Setting false still sets bit 0x2, but the built message carries no presence for this field
      // and omits false when writing.
      startChildSpan_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>bool start_child_span = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearStartChildSpan() {
      bitField0_ = (bitField0_ & ~0x00000002);
      startChildSpan_ = false;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list. Bit 0x4 tells whether it has been replaced by a
     * private ArrayList the builder may modify.
     */
    private java.util.List<io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog> upstreamLog_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write: a list the builder does not own, such as one shared with a built message or
     * adopted in a merge, is copied into a new ArrayList before the first change.
     */
    private void ensureUpstreamLogIsMutable() {
      if (!((bitField0_ & 0x00000004) != 0)) {
        upstreamLog_ = new java.util.ArrayList<io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog>(upstreamLog_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Exists only after a nested-builder method is used. From then on the list lives here and
     * every list method takes its else branch.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLogOrBuilder> upstreamLogBuilder_;

    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public java.util.List<io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog> getUpstreamLogList() {
      if (upstreamLogBuilder_ == null) {
        // Wrapped as unmodifiable so callers cannot change the list directly and skip the
        // copy-on-write.
        return java.util.Collections.unmodifiableList(upstreamLog_);
      } else {
        return upstreamLogBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public int getUpstreamLogCount() {
      if (upstreamLogBuilder_ == null) {
        return upstreamLog_.size();
      } else {
        return upstreamLogBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog getUpstreamLog(int index) {
      if (upstreamLogBuilder_ == null) {
        return upstreamLog_.get(index);
      } else {
        return upstreamLogBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder setUpstreamLog(
        int index, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog value) {
      // A null value is rejected on the plain path. An index outside the list makes ArrayList.set
      // throw IndexOutOfBoundsException.
      if (upstreamLogBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUpstreamLogIsMutable();
        upstreamLog_.set(index, value);
        onChanged();
      } else {
        upstreamLogBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder setUpstreamLog(
        int index, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder builderForValue) {
      if (upstreamLogBuilder_ == null) {
        ensureUpstreamLogIsMutable();
        // Stores a snapshot of the builder passed in; later edits to that builder are not seen.
        upstreamLog_.set(index, builderForValue.build());
        onChanged();
      } else {
        upstreamLogBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder addUpstreamLog(io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog value) {
      if (upstreamLogBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUpstreamLogIsMutable();
        // Appends at the end; the plain path first makes sure the list is owned.
        upstreamLog_.add(value);
        onChanged();
      } else {
        upstreamLogBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder addUpstreamLog(
        int index, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog value) {
      if (upstreamLogBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureUpstreamLogIsMutable();
        // Inserts at index, shifting later entries right; index may equal the size to append.
        upstreamLog_.add(index, value);
        onChanged();
      } else {
        upstreamLogBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder addUpstreamLog(
        io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder builderForValue) {
      if (upstreamLogBuilder_ == null) {
        ensureUpstreamLogIsMutable();
        upstreamLog_.add(builderForValue.build());
        onChanged();
      } else {
        upstreamLogBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder addUpstreamLog(
        int index, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder builderForValue) {
      if (upstreamLogBuilder_ == null) {
        ensureUpstreamLogIsMutable();
        upstreamLog_.add(index, builderForValue.build());
        onChanged();
      } else {
        upstreamLogBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder addAllUpstreamLog(
        Iterable<? extends io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog> values) {
      if (upstreamLogBuilder_ == null) {
        ensureUpstreamLogIsMutable();
        // Appends every element in iteration order into the now owned list.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, upstreamLog_);
        onChanged();
      } else {
        upstreamLogBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder clearUpstreamLog() {
      if (upstreamLogBuilder_ == null) {
        // Goes back to the shared empty list and drops ownership, so no copy is needed.
        upstreamLog_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        upstreamLogBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public Builder removeUpstreamLog(int index) {
      if (upstreamLogBuilder_ == null) {
        ensureUpstreamLogIsMutable();
        // Removes at index and shifts later entries left; an index outside the list throws.
        upstreamLog_.remove(index);
        onChanged();
      } else {
        upstreamLogBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder getUpstreamLogBuilder(
        int index) {
      // Switches the field to field-builder form permanently. Changes made through the returned
      // builder appear in the next build.
      return getUpstreamLogFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLogOrBuilder getUpstreamLogOrBuilder(
        int index) {
      if (upstreamLogBuilder_ == null) {
        return upstreamLog_.get(index);  } else {
        return upstreamLogBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public java.util.List<? extends io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLogOrBuilder> 
         getUpstreamLogOrBuilderList() {
      if (upstreamLogBuilder_ != null) {
        return upstreamLogBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(upstreamLog_);
      }
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder addUpstreamLogBuilder() {
      // Appends a default AccessLog and returns its builder, so the caller fills in the new entry
      // in place.
      return getUpstreamLogFieldBuilder().addBuilder(
          io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder addUpstreamLogBuilder(
        int index) {
      return getUpstreamLogFieldBuilder().addBuilder(
          index, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.filter.accesslog.v2.AccessLog upstream_log = 3;</code>
     */
    public java.util.List<io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder> 
         getUpstreamLogBuilderList() {
      // Returns live builders for every entry; this also moves the field to field-builder form.
      return getUpstreamLogFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLogOrBuilder> 
        getUpstreamLogFieldBuilder() {
      if (upstreamLogBuilder_ == null) {
        // Passes the current list, whether the builder owns it (bit 0x4), the parent to notify and
        // the clean state. An owned list can then be used as-is instead of being copied again.
        upstreamLogBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.Builder, io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLogOrBuilder>(
                upstreamLog_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        // Set to null so the field builder is the only holder of the list.
        upstreamLog_ = null;
      }
      return upstreamLogBuilder_;
    }

    private boolean suppressEnvoyHeaders_ ;
    /**
     * <code>bool suppress_envoy_headers = 4;</code>
     * @return The suppressEnvoyHeaders.
     */
    @Override
    public boolean getSuppressEnvoyHeaders() {
      return suppressEnvoyHeaders_;
    }
    /**
     * <code>bool suppress_envoy_headers = 4;</code>
     * @param value The suppressEnvoyHeaders to set.
     * @return This builder for chaining.
     */
    public Builder setSuppressEnvoyHeaders(boolean value) {

      // As with the other booleans, setting false still marks the bit, but only true is ever
      // written.
      suppressEnvoyHeaders_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>bool suppress_envoy_headers = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearSuppressEnvoyHeaders() {
      bitField0_ = (bitField0_ & ~0x00000008);
      suppressEnvoyHeaders_ = false;
      onChanged();
      return this;
    }

    private com.google.protobuf.LazyStringArrayList strictCheckHeaders_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
    /**
     * Copies the list when it is frozen or shared. It sets bit 0x10 even when no copy is made, so
     * buildPartial0 hands the list to the result.
     */
    private void ensureStrictCheckHeadersIsMutable() {
      if (!strictCheckHeaders_.isModifiable()) {
        strictCheckHeaders_ = new com.google.protobuf.LazyStringArrayList(strictCheckHeaders_);
      }
      bitField0_ |= 0x00000010;
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @return A list containing the strictCheckHeaders.
     */
    public com.google.protobuf.ProtocolStringList
        getStrictCheckHeadersList() {
      // Freezes the builder's own list before returning it. The caller gets a read-only view, and
      // the next add here copies the list first.
      strictCheckHeaders_.makeImmutable();
      return strictCheckHeaders_;
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @return The count of strictCheckHeaders.
     */
    public int getStrictCheckHeadersCount() {
      return strictCheckHeaders_.size();
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @param index The index of the element to return.
     * @return The strictCheckHeaders at the given index.
     */
    public String getStrictCheckHeaders(int index) {
      // Element access does not freeze the list, unlike getStrictCheckHeadersList.
      return strictCheckHeaders_.get(index);
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @param index The index of the value to return.
     * @return The bytes of the strictCheckHeaders at the given index.
     */
    public com.google.protobuf.ByteString
        getStrictCheckHeadersBytes(int index) {
      return strictCheckHeaders_.getByteString(index);
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @param index The index to set the value at.
     * @param value The strictCheckHeaders to set.
     * @return This builder for chaining.
     */
    public Builder setStrictCheckHeaders(
        int index, String value) {
      // Null is rejected before the list is touched. An index outside 0..count-1 throws from the
      // list's set.
      if (value == null) { throw new NullPointerException(); }
      ensureStrictCheckHeadersIsMutable();
      strictCheckHeaders_.set(index, value);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @param value The strictCheckHeaders to add.
     * @return This builder for chaining.
     */
    public Builder addStrictCheckHeaders(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureStrictCheckHeadersIsMutable();
      strictCheckHeaders_.add(value);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @param values The strictCheckHeaders to add.
     * @return This builder for chaining.
     */
    public Builder addAllStrictCheckHeaders(
        Iterable<String> values) {
      ensureStrictCheckHeadersIsMutable();
      // Appends each value in iteration order into the owned list.
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, strictCheckHeaders_);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearStrictCheckHeaders() {
      // Returns to the shared empty list and clears bit 0x10, so an untouched field is not copied
      // on build.
      strictCheckHeaders_ =
        com.google.protobuf.LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string strict_check_headers = 5;</code>
     * @param value The bytes of the strictCheckHeaders to add.
     * @return This builder for chaining.
     */
    public Builder addStrictCheckHeadersBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 make this throw, so the list never holds invalid text from
      // this path either.
      checkByteStringIsUtf8(value);
      ensureStrictCheckHeadersIsMutable();
      strictCheckHeaders_.add(value);
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private boolean respectExpectedRqTimeout_ ;
    /**
     * <code>bool respect_expected_rq_timeout = 6;</code>
     * @return The respectExpectedRqTimeout.
     */
    @Override
    public boolean getRespectExpectedRqTimeout() {
      return respectExpectedRqTimeout_;
    }
    /**
     * <code>bool respect_expected_rq_timeout = 6;</code>
     * @param value The respectExpectedRqTimeout to set.
     * @return This builder for chaining.
     */
    public Builder setRespectExpectedRqTimeout(boolean value) {

      // Setting false still marks bit 0x20; the built message writes the field only when it is
      // true.
      respectExpectedRqTimeout_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>bool respect_expected_rq_timeout = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearRespectExpectedRqTimeout() {
      // Clearing resets both the value and the bit, so buildPartial0 skips the field.
      bitField0_ = (bitField0_ & ~0x00000020);
      respectExpectedRqTimeout_ = false;
      onChanged();
      return this;
    }
    /**
     * Both unknown-field overrides only narrow the return type to Builder; the base class does the
     * work.
     */
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * A single shared empty message. newBuilder starts from it, and toBuilder and the typed
   * mergeFrom compare against it by identity to skip needless work.
   */
  private static final Router DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Router();
  }

  public static Router getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Parses into a fresh builder. Every failure path attaches the message built so far with
   * buildPartial, so callers can inspect the partial result from the exception.
   */
  private static final com.google.protobuf.Parser<Router>
      PARSER = new com.google.protobuf.AbstractParser<Router>() {
    @Override
    public Router parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // An uninitialized-message error is turned into InvalidProtocolBufferException, so parse
        // callers deal with a single exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped the same way, keeping the original exception as the
        // cause.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is enough here because there are no required fields that build would check.
      return builder.buildPartial();
    }
  };

  /**
   * Gives other messages a parser for this type, for example when a Router is a nested field.
   */
  public static com.google.protobuf.Parser<Router> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<Router> getParserForType() {
    return PARSER;
  }

  @Override
  public Router getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
