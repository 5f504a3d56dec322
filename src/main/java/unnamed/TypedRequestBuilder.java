package unnamed;

/**
 * Builder fixed to its own type, so chained calls keep returning TypedRequestBuilder.
 */
public final class TypedRequestBuilder<TranscodeType>
		extends BaseRequestBuilder<TypedRequestBuilder<TranscodeType>, TranscodeType>
{
}
