#version 150 core

in vec3 Position;
in vec2 UV;
in float Shade;

uniform mat4 ViewTransform;
uniform mat4 Projection;

out vec2 texCoord;
out float shade;
out float viewDepth;

void main() {
    vec4 view = ViewTransform * vec4(Position, 1.0);
    texCoord = UV;
    shade = Shade;
    viewDepth = -view.z;
    gl_Position = Projection * view;
}
