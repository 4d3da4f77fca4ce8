// Opaque scene pass with a depth-texture shadow map.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
<STEP/>;
<BIAS/>;
uniform vec3 uLightPos;
uniform vec4 uColor;
uniform sampler2D sTexture;
uniform sampler2D sDepth;
varying vec3 vNormal;
varying vec2 vTexture;
varying vec4 vShadowCoord;

// sDepth is a depth texture.
float storedDepth(vec2 uv) {
	return texture2D(sDepth, uv).r;
}

// 1.0 where lit, 0.0 where shadowed, from four samples STEP apart.
float shadowFactor() {
	vec3 coord = vShadowCoord.xyz / vShadowCoord.w * 0.5 + 0.5;
	float depth = coord.z - BIAS;
	float lit = 0.0;
	lit += storedDepth(coord.xy + vec2(-STEP, -STEP)) < depth ? 0.0 : 1.0;
	lit += storedDepth(coord.xy + vec2(STEP, -STEP)) < depth ? 0.0 : 1.0;
	lit += storedDepth(coord.xy + vec2(-STEP, STEP)) < depth ? 0.0 : 1.0;
	lit += storedDepth(coord.xy + vec2(STEP, STEP)) < depth ? 0.0 : 1.0;
	return lit * 0.25;
}

void main() {
	float diffuse = max(dot(normalize(vNormal), normalize(uLightPos)), 0.0);
	float light = 0.4 + 0.6 * diffuse * shadowFactor();
	// A colour of (0, 0, 0, 0) means: use the texture.
	vec4 color = uColor.a == 0.0 ? texture2D(sTexture, vTexture) : uColor;
	gl_FragColor = vec4(color.rgb * light, 1.0);
}
