// Packs the window depth into blue (fine part) and alpha (coarse part). The clear colour
// (0, 0, 0, 1) unpacks to 1.0, the far plane. DrawRGBA.fs and BlendRGBA.fs unpack it.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

void main() {
	vec2 encoded = fract(vec2(1.0, 255.0) * gl_FragCoord.z);
	encoded.x -= encoded.y / 255.0;
	gl_FragColor = vec4(0.0, 0.0, encoded.y, encoded.x);
}
