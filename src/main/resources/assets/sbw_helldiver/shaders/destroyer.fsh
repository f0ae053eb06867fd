#version 150 core

uniform sampler2D Surface;
uniform sampler2D SceneDepth;
uniform mat4 InverseProjection;
uniform float DistanceScale;
uniform vec4 Tint;
uniform vec2 Viewport;

in vec2 texCoord;
in float shade;
in float viewDepth;

out vec4 fragColor;

void main() {
    vec2 screen = gl_FragCoord.xy / Viewport;
    float depth = texture(SceneDepth, screen).r;
    vec4 scene = InverseProjection * vec4(vec3(screen, depth) * 2.0 - 1.0, 1.0);
    // Far ships are drawn pulled in by DistanceScale, so their true depth is the drawn one over it.
    // Cleared depth is the sky, which hides nothing.
    if (depth < 1.0 && -scene.z / scene.w < viewDepth / DistanceScale) discard;
    fragColor = texture(Surface, texCoord) * Tint * shade;
}
